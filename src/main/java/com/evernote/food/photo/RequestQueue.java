/*
 * A bounded list of requests, most recent first. push puts an item at the front, moving an equal
 * item there instead of adding a duplicate, and drops the tail when full. pop takes from the
 * front, so the newest request is served first.
 */
package com.evernote.food.photo;

import android.util.Log;

import java.util.LinkedList;

final class RequestQueue 
{
    LinkedList items = null;
    int capacity = 0;

    public RequestQueue(int capacity)
    {
        super();
        items = new LinkedList();
        this.capacity = capacity;
    }

    public final void clear() 
    {
        this.items.clear();
    }

    public final synchronized void push(Object newItem)
    {
        if (this.items.contains(newItem))
        {
            this.items.remove(newItem);
        }
        else if (items.size() == this.capacity)
        {
            this.items.removeLast();
        }
        items.addFirst(newItem);
    }

    public final synchronized Object pop()
    {
        Object obj = null;
        try
        {
            // On an empty list removeFirst throws NoSuchElementException, which is caught here.
            // The method then returns null, which ImageLoadThread treats as an empty queue.
            obj = this.items.removeFirst();
        }
        catch (Exception e)
        {
            Log.d("ImageLoader", "remove() Exception");
        }
        return obj;
    }
}
