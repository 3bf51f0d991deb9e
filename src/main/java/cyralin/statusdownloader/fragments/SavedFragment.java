/*
 * Shows the files returned by listAppFolder in a RecyclerView, either as a vertical list with
 * dividers or as a two-column grid. onCreate loads the list type and the files, onCreateView finds
 * the views, and onViewCreated builds the adapter, layout and listeners from that state. A swipe
 * or a MediaChangedEvent runs reloadFiles, which hands a new listing to the adapter only when it
 * differs from allFiles. A ListViewTypeChangedEvent flips the type under the "list_type"
 * preference key and rebuilds the layout. Each scroll step posts a direction event on the shared
 * bus.
 */
package cyralin.statusdownloader.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import java.io.File;
import java.util.ArrayList;

import cyralin.statusdownloader.SDApp;
import cyralin.statusdownloader.adapter.SavedStatusAdapter;
import cyralin.statusdownloader.helper.ItemSpacingDecoration;
import cyralin.statusdownloader.helper.ListConstants;
import cyralin.statusdownloader.helper.ListViewTypeChangedEvent;
import cyralin.statusdownloader.helper.MediaChangedEvent;
import cyralin.statusdownloader.helper.ScrollDownEvent;
import cyralin.statusdownloader.helper.ScrollUpEvent;
import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class SavedFragment extends Fragment {

    /**
     * Views come from onCreateView. Unlike the other two screens, this layout has no how-to button.
     */
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyView;

    /**
     * Set in onCreate from listAppFolder, replaced only when reloadFiles sees a changed listing.
     */
    private ArrayList<File> allFiles;
    /**
     * Set by reloadFiles to a fresh listing; after a change it is cleared and set to null, but
     * when the listing is equal it keeps that listing until the next reload.
     */
    private ArrayList<File> oldFiles;
    /**
     * Created in onViewCreated and replaced on each toggle; reloadFiles always updates whichever
     * adapter is current.
     */
    private SavedStatusAdapter adapter;

    /**
     * Stays at the default until onCreate reads the stored preference.
     */
    private int listType = ListConstants.DEFAULT_LIST_TYPE;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Both decorations are kept in fields so a toggle can remove whichever one was added last
     * before it adds the new one.
     */
    private DividerItemDecoration dividerDecoration;
    private ItemSpacingDecoration spacingDecoration;

    public SavedFragment() {
        // Required empty public constructor
    }

    /**
     * Flips between the two list types, saves the choice, and rebuilds the layout if a view exists.
     * listType is changed even without a view, so onViewCreated later builds with the new type.
     */
    private void toggleListViewType() {

        // Any value other than DEFAULT_LIST_TYPE, not just ALTERNATE_LIST_TYPE, maps back to
        // DEFAULT_LIST_TYPE.
        if(listType == ListConstants.DEFAULT_LIST_TYPE){
            listType = ListConstants.ALTERNATE_LIST_TYPE;
        } else {
            listType = ListConstants.DEFAULT_LIST_TYPE;
        }

        // Saved before the null check below, so the choice persists even when no view exists yet.
        SDApp.getInstance().getPrefs().putInt("list_type", listType);

        if(recyclerView == null)
            return;

        recyclerView.removeItemDecoration(dividerDecoration);
        recyclerView.removeItemDecoration(spacingDecoration);

        // The adapter receives the type at construction, so a new one is built with the current
        // allFiles instead of reusing the old one.
        adapter = new SavedStatusAdapter(getActivity(), allFiles, listType);

        // ALTERNATE_LIST_TYPE gets a two-column grid; any other value gets a vertical list with a
        // divider.
        if(listType == ListConstants.ALTERNATE_LIST_TYPE) {

            layoutManager = new GridLayoutManager(getActivity(), 2);
            // The flag is true here but false in onViewCreated.
            spacingDecoration = new ItemSpacingDecoration(2, ListConstants.dpToPx(0), true);
            recyclerView.addItemDecoration(spacingDecoration);
        } else {
            layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            dividerDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(dividerDecoration);
        }

        // The layout manager is set before the adapter, which is then bound under the new layout.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Needs the views from onCreateView. A null list is treated the same as an empty one.
     */
    private void updateEmptyState(){

        // A size of zero or less covers the empty case; the size check runs only after the null
        // check has passed.
        if(allFiles == null || allFiles.size() <= 0){
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void reloadFiles(){
        // ArrayList.equals compares element by element, so the same files in the same order count
        // as unchanged, while a reorder counts as a change.
        oldFiles = SDApp.getInstance().getStatusFileManager().listAppFolder(getActivity());
        if(oldFiles.equals(allFiles))
            return;

        allFiles = SDApp.getInstance().getStatusFileManager().listAppFolder(getActivity());
        oldFiles.clear();
        oldFiles = null;

        // The adapter gets the new list first, and then the empty view is switched to match it.
        adapter.updateFiles(allFiles);
        updateEmptyState();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Registered from attach until detach, so events can arrive before onCreateView has run or
        // after the view is gone.
        SDApp.eventBus.register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the view exists, so onViewCreated can choose the layout and fill the
        // adapter without another fetch.
        listType = SDApp.getInstance().getPrefs().getInt("list_type", ListConstants.DEFAULT_LIST_TYPE);
        allFiles = SDApp.getInstance().getStatusFileManager().listAppFolder(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's host attaches the returned view itself; the
        // container only supplies layout parameters.
        View view = inflater.inflate(R.layout.fragment_saved, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        emptyView = view.findViewById(R.id.empty_view);

        return view;
    }

    @Override
    public void onDetach() {
        // Unregistered before the superclass detaches, so no handler runs on a detached fragment.
        SDApp.eventBus.unregister(this);
        super.onDetach();
    }

    @Subscribe
    public void onChangeListViewType(ListViewTypeChangedEvent event) {
        toggleListViewType();
    }

    @Subscribe
    public void onUpdateSavedList(MediaChangedEvent event){
        // Follows the same reload path as a swipe.
        reloadFiles();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before the adapter is built and depends only on allFiles from onCreate.
        updateEmptyState();

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        reloadFiles();
                        // reloadFiles runs synchronously, so the spinner is stopped right after it
                        // returns.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        // Built with the list type and files loaded in onCreate.
        adapter = new SavedStatusAdapter(getActivity(), allFiles, listType);

        if(listType == ListConstants.ALTERNATE_LIST_TYPE) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
            spacingDecoration = new ItemSpacingDecoration(2, ListConstants.dpToPx(0), false);
            recyclerView.addItemDecoration(spacingDecoration);
        } else {
            layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            dividerDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(dividerDecoration);
        }

        recyclerView.setLayoutManager(layoutManager);
        // Replaces the default animator; the durations below apply to this FadeInAnimator.
        recyclerView.setItemAnimator(new FadeInAnimator());

        if(recyclerView.getItemAnimator() != null){
            recyclerView.getItemAnimator().setAddDuration(300L);
            // Removals animate in 100 ms, while adds, moves and changes take 300 ms.
            recyclerView.getItemAnimator().setRemoveDuration(100L);
            recyclerView.getItemAnimator().setMoveDuration(300L);
            recyclerView.getItemAnimator().setChangeDuration(300L);
        }

        recyclerView.setAdapter(adapter);

        // Forces a full bind right after the adapter is attached.
        adapter.notifyDataSetChanged();

        //Scroll listener that posts the scroll direction
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A positive dy means the content scrolled down and a negative one means it
                // scrolled up; a zero dy posts nothing. An event is posted on every onScrolled
                // call, so one gesture can post many events.
                if (dy > 0) {
                    // Scroll Down
                    SDApp.eventBus.post(new ScrollDownEvent());
                }
                else if (dy < 0) {
                    // Scroll Up
                    SDApp.eventBus.post(new ScrollUpEvent());
                }
            }
        });
    }
}
