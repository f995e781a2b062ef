package com.mivinex.syndoclib.ui.filemanager;

import b.h.d.b_2;

public class GenericFileProvider extends b_2 {
}
