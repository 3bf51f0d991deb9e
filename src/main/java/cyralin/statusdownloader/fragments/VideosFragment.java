package cyralin.statusdownloader.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import cyralin.statusdownloader.adapter.MediaAdapter;
import cyralin.statusdownloader.helper.VideoDeletedEvent;
import cyralin.statusdownloader.helper.VideoSavedEvent;
import cyralin.statusdownloader.helper.ItemSpacingDecoration;
import cyralin.statusdownloader.helper.ListConstants;
import cyralin.statusdownloader.helper.ListViewTypeChangedEvent;
import cyralin.statusdownloader.helper.ScrollDownEvent;
import cyralin.statusdownloader.helper.ScrollUpEvent;
import cyralin.statusdownloader.helper.VideosListUpdateEvent;
import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;

/**
 * Screen listing the video files from the file manager, as a vertical list or a two-column grid. It
 * reloads on a swipe or a VideosListUpdateEvent and posts scroll-direction events.
 */
public class VideosFragment extends Fragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<File> allFiles;
    private ArrayList<File> oldFiles;
    private MediaAdapter adapter;

    private TextView emptyView;
    private Button howToUseButton;

    private int listType = ListConstants.DEFAULT_LIST_TYPE;
    private RecyclerView.LayoutManager layoutManager;
    private DividerItemDecoration dividerDecoration;
    private ItemSpacingDecoration spacingDecoration;

    public VideosFragment() {
        // Required empty public constructor
    }

    /**
     * Flips between the two list types and saves the choice. Without a view it stops after saving,
     * and onViewCreated later builds with the updated listType.
     */
    private void toggleListViewType() {

        if(listType == ListConstants.DEFAULT_LIST_TYPE){
            listType = ListConstants.ALTERNATE_LIST_TYPE;
        } else {
            listType = ListConstants.DEFAULT_LIST_TYPE;
        }

        // Saved before the null check. The key "list_type" is shared with the images and saved
        // screens.
        SDApp.getInstance().getPrefs().putInt("list_type", listType);

        if(recyclerView == null)
            return;

        // Both fields are passed because either may be the one from the previous type. The other
        // may be null if that type was never built.
        recyclerView.removeItemDecoration(spacingDecoration);
        recyclerView.removeItemDecoration(dividerDecoration);

        // listType goes into the adapter constructor, so a new adapter is needed for the new
        // layout.
        adapter = new MediaAdapter(getActivity(), allFiles, listType);

        // ALTERNATE_LIST_TYPE gets a two-column grid; any other value gets a vertical list with a
        // divider.
        if(listType == ListConstants.ALTERNATE_LIST_TYPE) {

            layoutManager = new GridLayoutManager(getActivity(), 2);
            // The flag is true here, while onViewCreated passes false for the same grid.
            spacingDecoration = new ItemSpacingDecoration(2, ListConstants.dpToPx(0), true);
            recyclerView.addItemDecoration(spacingDecoration);
        } else {
            layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            dividerDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(dividerDecoration);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Needs the three views from onCreateView. A null list shows the empty view and the how-to
     * button, just as an empty one does.
     */
    private void updateEmptyState(){

        if(allFiles == null || allFiles.size() <= 0){
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            howToUseButton.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            howToUseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early when the fresh listing equals the current one in size, order and paths, so an
     * unchanged folder leaves the adapter alone.
     */
    private void reloadFiles(){
        oldFiles = SDApp.getInstance().getStatusFileManager().listAllVideos();
        if(oldFiles.equals(allFiles))
            return;

        allFiles = SDApp.getInstance().getStatusFileManager().listAllVideos();
        oldFiles.clear();
        oldFiles = null;

        adapter.updateFiles(allFiles);

        updateEmptyState();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        SDApp.eventBus.register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the view exists so onViewCreated can build the matching layout and adapter at
        // once.
        listType = SDApp.getInstance().getPrefs().getInt("list_type", ListConstants.DEFAULT_LIST_TYPE);
        allFiles = SDApp.getInstance().getStatusFileManager().listAllVideos();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_view);
        howToUseButton = view.findViewById(R.id.btn_how_to_use);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        return view;
    }

    @Override
    public void onDetach() {
        SDApp.eventBus.unregister(this);
        super.onDetach();
    }

    /**
     * A save or delete changes which rows show as saved, so the rows are bound again.
     */
    @Subscribe
    public void onSaved(VideoSavedEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onDeleted(VideoDeletedEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onChangeListViewType(ListViewTypeChangedEvent event) {
        toggleListViewType();
    }

    @Subscribe
    public void onUpdateVideosListEvent(VideosListUpdateEvent event){
        Log.d("VideosFragment", "onUpdateVideosListEvent: ");
        reloadFiles();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called before the adapter exists and uses only allFiles loaded in onCreate.
        updateEmptyState();

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        reloadFiles();
                        // Reload finishes before this line, so the spinner always stops once the
                        // reload ends.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        adapter = new MediaAdapter(getActivity(), allFiles, listType);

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
        recyclerView.setItemAnimator(new FadeInAnimator());

        if(recyclerView.getItemAnimator() != null){
            recyclerView.getItemAnimator().setAddDuration(300L);
            recyclerView.getItemAnimator().setRemoveDuration(100L);
            recyclerView.getItemAnimator().setMoveDuration(300L);
            recyclerView.getItemAnimator().setChangeDuration(300L);
        }

        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        //Scroll listener that posts the scroll direction
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A zero dy posts nothing. Each nonzero callback posts an event, so listeners
                // receive many per fling.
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
