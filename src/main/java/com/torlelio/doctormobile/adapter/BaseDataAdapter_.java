/*
 * Final subclass of BaseDataAdapter created through getInstance_; the constructor and rebind both
 * store the given context and then call init_, whose body is empty.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;

import com.torlelio.doctormobile.model.BaseData;

public final class BaseDataAdapter_<E extends BaseData>
        extends BaseDataAdapter<E> {

    private Context context_;

    private BaseDataAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static BaseDataAdapter_ getInstance_(Context context) {
        return new BaseDataAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
