// Stand-in for MaterialFilePicker's HiddenFilter (com.nbsp:library, not served): hidden files and
// folders do not pass.
package com.nbsp.materialfilepicker.filter;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;

public class HiddenFilter implements FileFilter, Serializable {
    @Override
    public boolean accept(File f) {
        return !f.isHidden();
    }
}
