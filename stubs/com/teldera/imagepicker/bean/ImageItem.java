// Stand-in for the image picker library's ImageItem: one picked image file.
package com.teldera.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String name;
    public String path;
    public long size;
}
