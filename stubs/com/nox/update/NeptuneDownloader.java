// Stand-in for the maker's private update module (com.nox).
package com.nox.update;

public interface NeptuneDownloader {
}
