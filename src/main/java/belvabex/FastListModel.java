/*
 * Backs a Swing list with a List of comparable items and fires change events so views repaint;
 * addItem appends in place, while addItems re-sorts the whole list.
 */
package belvabex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * Model for list that uses a List.
 *
 */
public class FastListModel<E extends Comparable> extends AbstractListModel {

    private List<E> list = new ArrayList<>();

    @Override
    public int getSize() {
        return list.size();
    }

    public final E getItem(int i) {
        return list.get(i);
    }

    /**
     * Appends without sorting and fires an add event for just the new last index.
     */
    public final void addItem(E item) {
        int index = list.size();
        list.add(item);
        fireIntervalAdded(this, index, index);
    }

    public final void addItems(E[] newitems) {
        list.addAll(Arrays.asList(newitems));
        Collections.sort(list);
        fireContentsChanged(this, 0, list.size());
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes made through that list fire no
     * events.
     */
    public final void setItems(List<E> newitems) {
        list = newitems;
        fireContentsChanged(this, 0, list.size());
    }

    public final void removeItems(E[] olditems) {
        list.removeAll(Arrays.asList(olditems));
        fireContentsChanged(this, 0, list.size());
    }

    @Override
    public Object getElementAt(int index) {
        return getItem(index);
    }
}
