/*
 * Holds intermediate values in a fixed array of preallocated Data objects plus a separate
 * accumulator that callers fill, then push with putAccu.
 */
package com.zentevo.services.computation;

import com.zentevo.data.Data;
import com.zentevo.data.IData;

public class DataStack
{
	private Data[] stack;
	private Data accu=new Data();
	int stackPointer=-1;
	
	public boolean isEmpty(){
		return stackPointer==-1;
	}
	
	public DataStack(int size)
	{
		this.stack=new Data[size];
		for(int i=0;i<size;i++)
		{
			stack[i]=new Data();
			stack[i].setQuality(1);
		}
		accu.setQuality(1);
	}
	
	public IData getAccu(){
		return accu;
	}
	
	public void putAccu()
	{
		// Swaps accu into the next slot and reuses that slot's old object as the new accumulator,
		// so nothing is allocated; from pointer -1, accu lands at index 0.
		Data tmp=stack[stackPointer+1];
		stack[++stackPointer]=accu;
		accu=tmp;	
	}
	
	public IData pop()
	{
		// The popped object stays in the array and is handed out again as the accumulator by the
		// next putAccu.
		return stack[stackPointer--];
	}
	
	public String toString()
	{
		StringBuffer ret=new StringBuffer();
		ret.append("Size : "+stack.length+"\n");
		ret.append("Stackpointer : "+stackPointer+"\n");
		for(int i=0;i<=stackPointer;i++){
			ret.append(stack[i].toString()+"\n");
		}
		return ret.toString();
	}

}
