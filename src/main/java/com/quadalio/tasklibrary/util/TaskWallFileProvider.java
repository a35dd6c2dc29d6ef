/*
 * Subclasses the support library FileProvider with no changes, so all behaviour comes from
 * FileProvider under this class name.
 */
package com.quadalio.tasklibrary.util;

import android.support.v4.content.FileProvider;

public class TaskWallFileProvider extends FileProvider {
}
