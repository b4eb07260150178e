package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * Stand-in for Matisse's Glide engine (the library is not served here).
 */
public class GlideEngine implements ImageEngine {
}
