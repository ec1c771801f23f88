package com.sylatec.library;

/**
 * The callback class handed to Odin at start.
 */
public class OCB {
}
