package com.sylatec.library;

/**
 * The callback class handed to the analytics module at start.
 */
public class ACB {
}
