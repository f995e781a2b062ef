/*
 * Declares a FileProvider subclass that adds no behaviour of its own.
 */
package com.mivinex.syndoclib.ui.filemanager;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
