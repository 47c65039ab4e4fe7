/*
 * Small observer helper. OperateManager keeps a set of OperateListener, and fireOperate wraps any
 * parameter in an OperateEvent whose source is the manager, then passes it to each registered
 * listener. The types are inner, non-static classes, so creating them needs an EventPool instance.
 */
package com.obdevex.control;

import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;

public class EventPool {
	public class OperateEvent extends EventObject {   
	    private Object para;
		public OperateEvent(Object source,Object para) {   
	        super(source);   
	        this.para=para;
	    }   
	    public void setPara(String para){   
	        this.para=para;   
	    }   
	    public Object getPara(){   
	        return para;   
	    }
	}
	public interface OperateListener extends EventListener {   
	    void Operate(OperateEvent event);   
	} 
	public class OperateEventListener implements OperateListener {   
	    public void Operate(OperateEvent event) {
	    }   
	}
	public class OperateManager {   
	    /**
	     * Null until the first add. Being a HashSet, it ignores duplicate adds and gives no fixed
	     * notification order.
	     */
	    private Collection<OperateListener> listeners;   
	    public void addOperateListener(OperateListener listener) {   
		if(listeners==null)
			listeners=new HashSet<OperateListener>();
	        listeners.add(listener);   
	    }   
	    public void removeOperateListener(OperateListener listener) {   
		if(listeners!=null)   
	        listeners.remove(listener);   
	    }   
	    /**
	     * Does nothing until a listener has been added.
	     */
	    public void fireOperate(Object para) {   
		if(listeners!=null){  
		        OperateEvent event = new OperateEvent(this,para);   
	
		        notifyListeners(event);
		}
	    }   
	    private void notifyListeners(OperateEvent event) {   
	        Iterator<OperateListener> iter = this.listeners.iterator();   
	        while (iter.hasNext()) {   
	        	OperateListener listener = iter.next();   
	            // A null listener can be stored by addOperateListener, so it is skipped here.
	            if(listener!=null)   
	                listener.Operate(event);   
	        }   
	    }   
	}
}
