// Stand-in for the support library's fragment: a platform android.app.Fragment whose create and
// create-view steps are F and I, and whose arguments are the field h.
package a.b.g.a;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class f extends android.app.Fragment {
    /** The fragment's arguments, set by h0. */
    public Bundle h;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        F(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return I(inflater, container, savedInstanceState);
    }

    /** Create step. */
    public void F(Bundle savedInstanceState) {
    }

    /** Create-view step: the fragment's view, or null for none. */
    public View I(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Sets the arguments. */
    public void h0(Bundle args) {
        setArguments(args);
        h = args;
    }

    /** Starts an activity. */
    public void o0(Intent intent) {
        startActivity(intent);
    }

    public Resources r() {
        return getResources();
    }

    /** The hosting activity. */
    public a.b.h.a.h f() {
        return (a.b.h.a.h) getActivity();
    }

    public Context i() {
        return getContext();
    }
}
