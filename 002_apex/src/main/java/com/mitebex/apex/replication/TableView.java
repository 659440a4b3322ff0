/*
 * Holds a table's name together with two lists of table names, referencing and referencee, as one
 * node of a reference graph. Ordering and equality both go by name, with a null name read as
 * empty. Each list is created on first read, and the stored list itself is returned, so callers
 * can fill it in place. Display text uses strings decoded into a static table when the class
 * loads.
 */
package com.mitebex.apex.replication;

import java.util.ArrayList;
import java.util.List;

public class TableView implements Comparable {
	private String name;
	private List<String> 	referencing;
	private List<String>	 referencee;
	public static boolean z;
	
	public TableView(String name){
		this.name = name;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object later) {
		// Compares the other name against this one, so sorting gives descending name order, e.g.
		// "b" before "a"; a non-TableView argument throws.
		if(later instanceof TableView)
			return ((TableView)later).getName().compareTo(getName());
		else
			throw new RuntimeException(STRINGS[1] +
										later.getClass() + STRINGS[0]);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof TableView)) { return false;}
		// Uses getName, so a null name equals an empty one.
		return ((TableView) obj).getName().equals(getName());
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() { 
		// Output is prefix, referencing list, newline, name, newline, prefix, referencee list.
		StringBuilder sb = new StringBuilder();
		sb.append(STRINGS[2] );
		sb.append(getReferencing());
		sb.append("\n");
		sb.append(getName());
		sb.append("\n");
		sb.append(STRINGS[2]);
		sb.append(getReferencee());
		return sb.toString();
	}
	
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name == null  ? "" : name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return Returns the referencing.
	 */
	public List<String> getReferencing() {
		if(referencing == null) { referencing = new ArrayList<String>();}
		return referencing;
	}
	/**
	 * @param referencing The referencing to set.
	 */
	public void setReferencing(List<String> referencing) {
		// Setting null brings back lazy creation on the next read.
		this.referencing = referencing;
	}

	/**
	 * @return Returns the referencee.
	 */
	public List<String> getReferencee() {
		if(referencee == null) { referencee = new ArrayList<String>();}
		return referencee;
	}

	/**
	 * @param referencee The referencee to set.
	 */
	public void setReferencee(List<String> referencee) {
		this.referencee = referencee;
	}
	private static final String[] STRINGS;

	// Decode the string table.
	static{
		// Each character is XORed with a key picked by its position modulo 5; the switch fills
		// slot 0, then 1, then 2, then leaves the loop.
		String[] _ss = new String[3];
		int _ssIndex = 0;
		String _s = "";
		int _cryptState = -1;
		decoding:
		while(true){
			int _stateToReturn = _cryptState;
			char[] _str = _s.toCharArray();
			int _stringLength = _str.length;
			int i = 0;
			while(i < _stringLength){
				_str[i] ^= i % 5 == 0 ? 6: i % 5 == 1 ? 93: i % 5 == 2 ? 99: i % 5 == 3 ? 64: 83;
				i++;
			}
			String string = new String(_str).intern();
			switch (_stateToReturn){
			case 0:
				_ss[_ssIndex] = string; _ssIndex = 2; _cryptState = 1; _s = "";
				break;
			case 1:
				_ss[_ssIndex] = string;
				break decoding;
			 default:
				 _ss[_ssIndex] = string; _ssIndex = 1; _cryptState = 0; _s = "";
				 break;
			 }
		}
		STRINGS = _ss;
	}
}
