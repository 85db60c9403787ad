/*
 * Holds an id, a category name and two image URLs, ImageUrl and ImageUrlAsli. They are filled by
 * one of three constructors or by setters, and no constructor sets the id.
 */
package com.evdarix.discodangdut.models;

public class Item_RecentWallpaper {


	 //private variables
	private int id;
	private String CategoryName;
	private String ImageUrl;
	private String ImageUrlAsli;

	// Empty constructor
	public Item_RecentWallpaper(){

	}
	// constructor
	public Item_RecentWallpaper(String wallurl){
	 
		 // This constructor sets only ImageUrl; the category name and ImageUrlAsli stay null and
		 // the id stays 0.
		 this.ImageUrl = wallurl;
	 }


	// constructor
	public Item_RecentWallpaper(String categoryname,String imageurl,String imageurlasli){
		 this.CategoryName = categoryname;
		 this.ImageUrl = imageurl;
		 this.ImageUrlAsli = imageurlasli;
	 }

	public String getCategoryName(){
		return this.CategoryName;
	}
	
	public int getId(){
		return this.id;
	}

	public String getImageurl(){
		return this.ImageUrl;
	}
	
	public String getImageurlAsli(){
		return this.ImageUrlAsli;
	}
	
	public void setCategoryName(String catName){
		this.CategoryName = catName;
	}
	
	public void setId(int id){
		this.id = id;
	}
	
	public void setImageurl(String imageurl){
		this.ImageUrl = imageurl;
	}
	
	public void setImageurlAsli(String imageurlasli){
		this.ImageUrlAsli = imageurlasli;
	}
	
}
