/*
 * First-in, first-out queue whose items live in its own inner list. enqueue appends at the tail,
 * while dequeue and front read the head and return null instead of throwing when empty.
 */
package gen;

import java.util.LinkedList;

public class LQueue extends LinkedList {

	private static final long serialVersionUID = 1L;

	private LinkedList items;
	
	public LQueue() {
		items = new LinkedList();
	}
		
    public Object enqueue(Object item) {
		items.add(item);
		return item;
    }
    public byte enqueue(byte b) {
		items.add(new Byte(b));
		return b;
    }
    
    public Object dequeue() {
    	if( items.size() == 0 )
    		return null;
		return items.removeFirst();
    }
    
    public Object front()
    {
    	if( items.size() == 0 )
    		return null;
    	return items.getFirst();
    }
    public int size() {
		return items.size();
    }
    
    public boolean empty() {
    	return (size() == 0);
    }
    
    public void clear() {
		items.clear();
    }
    
    /**
     * Dequeues up to nCount items. Counts beyond the size just hit the empty null return, and zero
     * or a negative count does nothing.
     */
    public void skip(int nCount) {
    	while( nCount > 0 ) {
    		dequeue();
    		nCount--;
    	}
    }	
}
