package com.quatalor;

public interface FormEventListener {

    public void onFormEvent(Schema event);

}
