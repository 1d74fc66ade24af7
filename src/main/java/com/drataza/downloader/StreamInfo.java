/*
 * Empty class, used only as a native method's result element type.
 */
package com.drataza.downloader;

final class StreamInfo {
}
