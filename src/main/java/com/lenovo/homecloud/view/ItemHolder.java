/*
 * Holds the photo and checkbox views of one grid cell; PictureAdapter stores it as the cell's tag
 * to reuse them.
 */
package com.lenovo.homecloud.view;

import android.widget.CheckBox;
import android.widget.ImageView;

class ItemHolder
{
  final PictureUploadView owner;
  
  ItemHolder(PictureUploadView owner)
  {
    this.owner = owner;
  }
  
  ImageView photo;
  CheckBox selectBox;
}
