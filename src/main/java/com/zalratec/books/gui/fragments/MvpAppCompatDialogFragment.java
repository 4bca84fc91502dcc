package com.zalratec.books.gui.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.arellomobile.mvp.MvpAppCompatFragment;
import com.arellomobile.mvp.MvpDelegate;

/**
 * MVP dialog fragment. Uses instance of {@link MvpDelegate} to
 * provide base support for Moxy library.
 */
public class MvpAppCompatDialogFragment extends DialogFragment {

    /**
     * Created lazily by getMvpDelegate(), so lifecycle callbacks may use it before any explicit
     * setup.
     */
    private MvpDelegate<? extends MvpAppCompatDialogFragment> mvpDelegate;

    /**
     * True between onSaveInstanceState and the next onResume or onDestroy; a destroy in that
     * window is treated as recreation, not final removal, unless the activity is finishing.
     */
    private boolean stateSaved;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMvpDelegate().onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        stateSaved = false;

        getMvpDelegate().onAttach();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // сохраняем состояние как при обычном сохранении состояния
        stateSaved = true;
        getMvpDelegate().onSaveInstanceState(outState);
        // The view is detached here and again in onStop and onDestroyView, so the delegate may see
        // onDetach more than once per teardown.
        getMvpDelegate().onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();

        getMvpDelegate().onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getMvpDelegate().onDetach();
        getMvpDelegate().onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // State was saved and the activity is not finishing, so the fragment is expected to be
        // recreated: keep presenters alive and clear the flag.
        if (stateSaved && !(getActivity() != null && getActivity().isFinishing())) {
            stateSaved = false;
            return;
        }

        // Removing any ancestor fragment also removes this one, so the whole parent chain is
        // checked.
        boolean anyParentBeingRemoved = false;
        Fragment parent = getParentFragment();
        while (!anyParentBeingRemoved && parent != null) {
            anyParentBeingRemoved = parent.isRemoving();
            parent = parent.getParentFragment();
        }

        // The delegate is destroyed only on real removal: this fragment, any ancestor, or a
        // finishing activity.
        if (isRemoving() || anyParentBeingRemoved || (getActivity() != null && getActivity().isFinishing())) {
            getMvpDelegate().onDestroy();
        }
    }


    /**
     * @return The {@link MvpDelegate} being used by this Fragment.
     */
    public MvpDelegate getMvpDelegate() {
        if (mvpDelegate == null) {
            mvpDelegate = new MvpDelegate<>(this);
        }

        return mvpDelegate;
    }

}
