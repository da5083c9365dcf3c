/*
 * Carries one notification as an int type code, meant for values such as those in Type, with an
 * untyped payload that a receiver must cast itself.
 */
package com.zalvilor.android.adsdk.ads.mediator.util.notify;

public class Mail {
    private int type;
    private Object centent;


    public Object getCentent() {
        return centent;
    }

    public int getType() {
        return type;
    }

    public void setCentent(Object centent) {
        this.centent = centent;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * Declared as an annotation type but used only as a holder of int constants; setType does not
     * check that a value is one of them.
     */
    public @interface Type{
        int REPETAD = 111115;
        int NOT_AD =6;
        int REMOVE_AD = 10;
        int TIME_OUT = 111112;
        int NOT_FILL_ALL = 5;
        int FACEBOOK_OFTEN_ERROE = 111119;
        int NOT_FOUND_CLASS = 111114;
        int SPACE_UPDATE = 1000;
        int SUCESSED = 111111111;
    }
}
