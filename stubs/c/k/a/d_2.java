package c.k.a;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Short-name class: stands for androidx.fragment.app.Fragment, under the name the app's files use.
 * Each real callback calls its short name, whose base body calls the real super method, so
 * super.Z(b) in a subclass still reaches Fragment.onCreate.
 */
public class d_2 extends Fragment {
    @Override
    public void onAttach(Context context) {
        W(context);
    }

    public void W(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Z(savedInstanceState);
    }

    public void Z(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        T(savedInstanceState);
    }

    public void T(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return d0(inflater, container, savedInstanceState);
    }

    public View d0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        x0(view, savedInstanceState);
    }

    public void x0(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        e0();
    }

    public void e0() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        h0();
    }

    public void h0() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        p0();
    }

    public void p0() {
        super.onPause();
    }

    @Override
    public void onResume() {
        t0();
    }

    public void t0() {
        super.onResume();
    }

    @Override
    public void onStart() {
        v0();
    }

    public void v0() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        e1(isVisibleToUser);
    }

    public void e1(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public boolean F() {
        return getUserVisibleHint();
    }

    public FragmentActivity f() {
        return getActivity();
    }

    public Bundle l() {
        return getArguments();
    }

    public String E(int resId) {
        return getString(resId);
    }

    public void a1(Bundle args) {
        setArguments(args);
    }
}
