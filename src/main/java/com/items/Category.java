/*
 * Plain mutable holder with no constructor logic: the strings start null and numOfPuzzle 0 until
 * set, and no setter checks its value.
 */
package com.items;

/**
 * One category of the word list as the home screen lists it.
 */
public class Category {

	private String category;
	/**
	 * The color stays text here; nothing in this class parses it.
	 */
	private String color;
	private String image;
	private int numOfPuzzle;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getNumOfPuzzle() {
		return numOfPuzzle;
	}

	public void setNumOfPuzzle(int numOfPuzzle) {
		this.numOfPuzzle = numOfPuzzle;
	}
}
