package com.zhihu.matisse.engine;

/**
 * Stand-in for Matisse's image engine (the library is not served here): the platform picker draws
 * its own thumbnails, so it has no members.
 */
public interface ImageEngine {
}
