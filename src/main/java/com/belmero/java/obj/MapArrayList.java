/*
 * Keeps an ArrayList of Keyed elements in step with a HashMap from key to element, so elements can
 * be reached both by position and by key, with each key held once. Every add first calls
 * removeSameKey to drop any element with the same key, and every removal also drops that key from
 * keyMap.
 */
package com.belmero.java.obj;

import com.belmero.java.api.Keyed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MapArrayList<E extends Keyed> extends ArrayList<E> {

    private Map<Object, E> keyMap = new HashMap<Object, E>();
    /**
     * Finds the old element by a linear key scan and returns its former index, or -1 when the key
     * is absent; add(E) uses that index to replace the element in place.
     */
    private int removeSameKey(E element){//清理源
        int index = indexOfKey(element.getKey());
        if (index > -1)
            super.remove(index);//清理源
        keyMap.remove(element.getKey());//清理源
        return index;
    }

    @Override
    public final void add(int index, E element){
        removeSameKey(element);//清理源
        // The index counts positions after the duplicate is gone, and an index past the end
        // appends. Example: [A,B,C] plus add(2,B2), where B2 has B's key, gives [A,C] and then
        // [A,C,B2].
        super.add(index > size() ? size() : index, element);
        keyMap.put(element.getKey(), element);
    }

    @Override
    public final boolean add(E element) {
        int index = removeSameKey(element);//清理源
        // Example: [A,B] plus add(A2), where A2 has A's key, yields [A2,B].
        super.add(index == -1 ? size() : index, element);
        keyMap.put(element.getKey(), element);
        return true;
    }

    @Override
    public E set(int index, E element) {
        E old = remove(index);
        add(index, element);
        return old;
    }

    @Override
    public final boolean addAll(int index, Collection<? extends E> c) {
        for (E element : c) {
            add(index, element);
            index++;
        }
        return true;
    }
    @Override
    public final  boolean addAll(Collection<? extends E> c) {
        Boolean result = true;
        for (E element : c) {
            result &= add(element);
        }
        return result;
    }

    @Override
    public void clear() {
        keyMap.clear();
        super.clear();
    }
    public boolean containsKey(Object key){
        return keyMap.containsKey(key);
    }
    /**
     * Live HashMap view, iterating in hash order rather than list order.
     */
    public Set<Map.Entry<Object, E>> entrySet() {
        return keyMap.entrySet();
    }

    /**
     * Key lookup; an Integer argument resolves to this overload, while an int literal resolves to
     * the positional get(int).
     */
    public E get(Object key) {
        return keyMap.get(key);
    }

    public int indexOfKey(String key) {
        int size = this.size();
        for (int i = 0; i < size; i++) {
            Keyed keyed = this.get(i);
            if (keyed.getKey().equals(key))
                return i;
        }
        return -1;
    }

    public Set<Object> keySet() {
        return keyMap.keySet();
    }
    @Override
    public E remove(int index) {
        Keyed keyed = super.remove(index);
        if(keyed != null)
            keyMap.remove(keyed.getKey());
        return (E) keyed;
    }
   @Override
   public boolean remove(Object o) {
       // Matches by key rather than by equals, and always returns true.
       return remove((E)(Keyed)o);
   }
    public boolean remove(E element) {
        removeSameKey(element);
        return true;
    }
    @Override
    public final boolean removeAll(Collection<?> c) {
        try {
            Boolean result = true;
            for (Object element : c) {
                // Only Keyed elements can be in the list; any other is skipped.
                if (element instanceof Keyed)
                    result &= remove((E) element);
            }
            return result;
        }catch (Exception ex){
            return false;
        }
    }
    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        // Keys are dropped first, while the range can still be read.
        int i = fromIndex;
        while (i < toIndex){
            E e = get(i);
            keyMap.remove(e.getKey());
            i++;
        }
        super.removeRange(fromIndex, toIndex);
    }
}
