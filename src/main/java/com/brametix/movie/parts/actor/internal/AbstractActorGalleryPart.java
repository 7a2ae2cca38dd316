/*
 * Shows entities in a Nebula gallery of groups, where each group item holds child items whose data
 * is an entity. The list methods read entities back from the item data, the first from every child
 * and the second from the current selection. galleryClear frees child images before emptying the
 * widget, and removeGalleryItem drops the item matching a deleted entity. The gallery field must
 * be set before any of these run; the @PreDestroy method disposes it.
 */
package com.brametix.movie.parts.actor.internal;

import com.brametix.core.parts.AMPart;
import com.brametix.entity.AMEntity;
import com.brametix.entity.EntEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.graphics.Image;

public abstract class AbstractActorGalleryPart<T extends AMEntity>
  extends AMPart<T>
{
  protected Gallery gallery;
  
  public Gallery getGallery()
  {
    return this.gallery;
  }
  
  @Override
  public List<T> getList()
  {
    List<T> list = new ArrayList<T>();
    GalleryItem[] groups;
    // Only children of top-level items are collected, so a top-level item with no children adds
    // nothing.
    int groupCount = (groups = this.gallery.getItems()).length;
    for (int i = 0; i < groupCount; i++)
    {
      GalleryItem group = groups[i];
      GalleryItem[] items;
      int itemCount = (items = group.getItems()).length;
      for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
      {
        GalleryItem item = items[itemIndex];
        T movie = (T)item.getData();
        if (movie != null) {
          list.add(movie);
        }
      }
    }
    return list;
  }
  
  public List<T> getSelectedItem()
  {
    List<T> list = new ArrayList<T>();
    GalleryItem[] selection;
    int selectionCount = (selection = this.gallery.getSelection()).length;
    for (int i = 0; i < selectionCount; i++)
    {
      GalleryItem item = selection[i];
      // The selection is read flat, so a selected group item adds its own data if it has any.
      T myFile = (T)item.getData();
      if (myFile != null) {
        list.add(myFile);
      }
    }
    return list;
  }
  
  protected void galleryClear()
  {
    GalleryItem[] groups;
    int groupCount = (groups = this.gallery.getItems()).length;
    for (int i = 0; i < groupCount; i++)
    {
      GalleryItem group = groups[i];
      GalleryItem[] items;
      int itemCount = (items = group.getItems()).length;
      for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
      {
        GalleryItem item = items[itemIndex];
        // SWT images are operating-system resources that must be disposed explicitly, so this
        // happens before the items are removed.
        Image image = item.getImage();
        if ((image != null) && (!image.isDisposed())) {
          image.dispose();
        }
      }
    }
    this.gallery.removeAll();
    this.gallery.clearAll(true);
  }
  
  @Inject
  @Optional
  public void removeGalleryItem(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") EntEntity entity)
  {
    GalleryItem[] groups;
    int groupCount = (groups = this.gallery.getItems()).length;
    for (int i = 0; i < groupCount; i++)
    {
      GalleryItem group = groups[i];
      GalleryItem[] items;
      int itemCount = (items = group.getItems()).length;
      for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
      {
        GalleryItem item = items[itemIndex];
        // Disposed items are skipped, and instanceof is false for null data, so the cast below
        // cannot fail.
        if ((!item.isDisposed()) && ((item.getData() instanceof EntEntity)))
        {
          EntEntity itemEntity = (EntEntity)item.getData();
          if (itemEntity.equals(entity))
          {
            removeItem(item);
            // Only the first match is removed; equal entities in other items stay.
            return;
          }
        }
      }
    }
  }
  
  private void removeItem(GalleryItem item)
  {
    GalleryItem parent = item.getParentItem();
    if (parent != null)
    {
      // An index of -1 means the item is no longer under this parent, so nothing is removed.
      int index = parent.indexOf(item);
      if (index != -1) {
        parent.remove(index);
      }
    }
    else
    {
      int index = this.gallery.indexOf(item);
      if (index != -1) {
        this.gallery.remove(index);
      }
    }
  }
  
  @PreDestroy
  public void destory()
  {
    // This guard keeps clearAll and dispose from being called on a widget that is already
    // disposed.
    if (!this.gallery.isDisposed())
    {
      this.gallery.clearAll();
      this.gallery.dispose();
    }
  }
}
