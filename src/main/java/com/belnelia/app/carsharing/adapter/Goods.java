/*
 * Carries three strings: a name, an image id kept as text, and jifen. There are no setters, so the
 * no-argument constructor leaves all three null.
 */
package com.belnelia.app.carsharing.adapter;

class Goods{
    private String name;
    private String imageId;
    private String jifen;
    public Goods(){}
    public Goods(String name,String imageId,String jifen){
        this.name=name;
        this.imageId=imageId;
        this.jifen=jifen;
    }
    public String getName(){
        return name;
    }
    public String getImageId(){
        return imageId;
    }
    public String getJifen(){
        return jifen;
    }
    }
