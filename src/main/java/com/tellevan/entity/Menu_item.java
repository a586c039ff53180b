/*
 * Menu entry with private price, title, num and id, all strings defaulting to empty and reached
 * through lowercase get/set pairs; setters store the given value directly without checks.
 */
package com.tellevan.entity;

public class Menu_item extends Entity{
 private String Menu_price = "";
 private String Menu_title = "";
 private String Menu_num = "";
 private String Menu_id = "";
 
 public String getprice(){
	return Menu_price;
 }
 public String gettitle(){
	 return Menu_title;
 }
 public String getnum(){
	 return Menu_num;
 }
 public String getid(){
	 return Menu_id;
 }
 
 public void setnum(String num){
	 this.Menu_num = num;
 }
 public void settitle(String title){
	 this.Menu_title = title;
 }
 public void setprice(String price){
	 this.Menu_price = price;
 }
 public void setid(String id){
	 this.Menu_id = id;
 }
 

}
