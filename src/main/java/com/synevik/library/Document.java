package com.synevik.library;

import androidx.annotation.Nullable;

/**
 * A document file the picker lists: its name, path, size (as text, in bytes) and file type.
 */
public class Document implements PathItem {

    @Nullable
    private final String name;
    @Nullable
    private final String path;
    @Nullable
    private final String size;
    @Nullable
    private final FileType fileType;

    public Document(@Nullable String name, @Nullable String path, @Nullable String size, @Nullable FileType fileType) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.fileType = fileType;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    @Override
    public String getPath() {
        return path;
    }

    @Nullable
    public String getSize() {
        return size;
    }

    @Nullable
    public FileType getFileType() {
        return fileType;
    }
}
