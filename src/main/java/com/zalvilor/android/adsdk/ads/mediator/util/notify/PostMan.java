/*
 * Wraps a type and payload into a Mail and routes every send through mailBox, which a subclass
 * implements to handle it.
 */
package com.zalvilor.android.adsdk.ads.mediator.util.notify;

public abstract class PostMan {
    public void send(int type,Object perament){
        Mail mail = new Mail();
        mail.setType(type);
        mail.setCentent(perament);
        send(mail);
    }

    public void send(Mail mail){
        mailBox(mail);
    }

    public abstract void mailBox(Mail mail);
}
