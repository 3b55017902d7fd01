/*
 * Lists the drafts saved under "OBITUARY_DRAFT" in preferences and passes user actions on them to
 * the host through OnFragmentInteractionListener. load() reads the drafts, builds a fresh adapter
 * with undo on, swaps it into the RecyclerView and reattaches the swipe helper and the
 * gap-painting decoration. load() runs from both onActivityCreated and onResume, so the list is
 * rebuilt each time the fragment returns to the foreground. onCreateView must run first, because
 * load() and both helpers use recyclerView, and the screen size is read before the first load. A
 * left swipe marks a row for removal through the adapter, and a right swipe hands the draft to the
 * host for editing.
 */
package me.zentalix.kholood.ModuleEditObituary;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.Adapter.DraftObituaryAndCommemorationAdapter;
import me.zentalix.kholood.Adapter.SpacesItemDecoration;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Condolence;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;

public class DraftObituariesFragment extends Fragment {

    /**
     * Created in onCreateView; load(), the swipe helper and the decoration all assume it is
     * already set.
     */
    private RecyclerView recyclerView;
    private DraftObituaryAndCommemorationAdapter obituaryAdapter;
    /**
     * Replaced on every load() and given to the new adapter; the swipe and detail callbacks index
     * and remove from this list.
     */
    private ArrayList<Obituary> draftList = new ArrayList<>();

    /**
     * Host callbacks; cleared in onDetach, so every call through it is guarded for null.
     */
    private OnFragmentInteractionListener listener;
    /**
     * Screen size in pixels from the display metrics, passed to the adapter's constructor.
     */
    private int height;
    private int width;
    /**
     * Kept between loads so the previous helper can be detached before a new one is attached.
     */
    private ItemTouchHelper mItemTouchHelper;

    public DraftObituariesFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; the host must call setOnFragmentInteractionListener separately.
     */
    public static DraftObituariesFragment newInstance() {
        DraftObituariesFragment fragment = new DraftObituariesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read here, before load(), so the adapter is built with the real screen width and height
        // rather than zero.
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

        width = displayMetrics.widthPixels;
        height = (displayMetrics.heightPixels);
        load();
    }

    /**
     * Called again from onResume, so drafts saved or removed on other screens show up when the
     * user returns.
     */
    public void load() {
        draftList = Configuration.GetArrayListFromPreferences(getContext(), "OBITUARY_DRAFT");

        // A null result becomes an empty list, so the adapter and later size checks never see
        // null.
        if (draftList == null)
            draftList = new ArrayList<>();

        obituaryAdapter = new DraftObituaryAndCommemorationAdapter(getContext(), draftList, width, height);

        obituaryAdapter.setUndoOn(true);
        // Replaces the adapter from any earlier load; passing false does not force the existing
        // views to be removed and recycled first.
        recyclerView.swapAdapter(obituaryAdapter, false);

        obituaryAdapter.setObituaryAdapterListener(new DraftObituaryAndCommemorationAdapter.ObituaryAdapterListener() {
            @Override
            public void submitObituary() {
                if (listener != null)
                    listener.submitObituary();
            }

            @Override
            public void detailObituary(Obituary obituary) {
                // Before the draft is opened, any condolences are rebuilt through
                // Parser.parseLinkedHashMap into a new list of Condolence objects, which replaces
                // the old list after it is cleared.
                if (obituary.getCondolencesList() != null && obituary.getCondolencesList().size() > 0) {
                    ArrayList<Condolence> tempList = new ArrayList<>();
                    tempList = Parser.parseLinkedHashMap(obituary.getCondolencesList());
                    obituary.getCondolencesList().clear();
                    obituary.setCondolencesList(tempList);
                }
                // The draft leaves this fragment's list before the host opens it.
                draftList.remove(obituary);
                if (listener != null)
                    listener.detailObituary(obituary);
            }

            @Override
            public void removeObituary(ArrayList<Obituary> draftList) {
                // persist the remaining drafts and report the new count
                Configuration.SaveArrayListToPreferences(getContext(), "OBITUARY_DRAFT", draftList);
                if (listener != null)
                    listener.editDraftNumber(draftList.size());
            }
        });

        /*
         * Implement swipe actions on the draft cards
         */
        setUpItemTouchHelper();
        // Runs on every load(), after the helper above has been rebound to the current
        // recyclerView.
        setUpAnimationDecoratorHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_draft_obituaries, container, false);
        // A vertical LinearLayoutManager, so the drafts show as a single column of cards.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        try {
            // Any exception from the spacing decoration is swallowed so the layout is still
            // returned.
            recyclerView.addItemDecoration(new SpacesItemDecoration(0, getContext()));
        } catch (Exception ex) {
        }
        return view;
    }

    /**
     * Swipe left marks a draft for removal (with undo), swipe right opens the draft for editing.
     * The swipe background is drawn in onChildDraw.
     */
    private void setUpItemTouchHelper() {

        // Drag flags of 0 disable dragging; both horizontal swipe directions are allowed.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {

            Drawable background;
            boolean initiated;
            int xMarkMargin;

            private void init() {
                background = new ColorDrawable(getResources().getColor(R.color.deleteColor));
                initiated = true;
            }

            // not important, we don't want drag & drop
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                DraftObituaryAndCommemorationAdapter testAdapter = (DraftObituaryAndCommemorationAdapter) recyclerView.getAdapter();
                // A row already waiting for removal reports no swipe directions while undo is on,
                // so it cannot be swiped a second time.
                if (testAdapter.isUndoOn() && testAdapter.isPendingRemoval(position)) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                int swipedPosition = viewHolder.getAdapterPosition();
                // With undo on, a left swipe only marks the row as pending in the adapter; with
                // undo off, nothing is done here.
                if (swipeDir == ItemTouchHelper.LEFT) {
                    DraftObituaryAndCommemorationAdapter adapter = (DraftObituaryAndCommemorationAdapter) recyclerView.getAdapter();
                    boolean undoOn = adapter.isUndoOn();
                    if (undoOn) {
                        adapter.pendingRemoval(swipedPosition);
                    }
                } else {
                    background = new ColorDrawable(getResources().getColor(R.color.colorPrimary));
                    // A right swipe passes the draft at the swiped adapter position straight to
                    // the host.
                    if (listener != null)
                        listener.detailObituary(draftList.get(swipedPosition));
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                View itemView = viewHolder.itemView;

                // this method also gets called for viewholders that are already swiped away
                if (viewHolder.getAdapterPosition() == -1) {
                    // not interested in those
                    return;
                }

                // draw the swipe background
                Paint paint = new Paint();
                // dX is used as the rectangle's right edge, so for an item at left 0 a right swipe
                // of dX=120 fills 0..120 in the primary colour. A left swipe of dX=-120 on a
                // 1080px-wide item fills 960..1080 in the delete colour.
                if (dX > 0) {
                    paint.setColor(getResources().getColor(R.color.colorPrimary));
                    c.drawRect(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom(), paint);
                } else {
                    paint.setColor(getResources().getColor(R.color.deleteColor));
                    c.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), paint);
                }

                // super moves the item by dX after the background is drawn beneath it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

        };
        // Detaching the old helper stops repeated load() calls from leaving several helpers on the
        // same RecyclerView.
        if (mItemTouchHelper != null)
            mItemTouchHelper.attachToRecyclerView(null);
        mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void setUpAnimationDecoratorHelper() {
        // While the item animator runs, paints the delete colour over the strip left empty as rows
        // slide to close a gap.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // we want to cache this and not allocate anything repeatedly in the onDraw method
            Drawable background;
            boolean initiated;

            private void init() {
                background = new ColorDrawable(getResources().getColor(R.color.deleteColor));
                initiated = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // The drawable is built on the first draw and reused afterwards.
                if (!initiated) {
                    init();
                }

                // only if animation is in progress
                if (parent.getItemAnimator().isRunning()) {

                    // some items might be animating down and some items might be animating up to close the gap left by the removed item
                    // this is not exclusive, both movement can be happening at the same time

                    // find last child with TranslationY < 0
                    // and first child with TranslationY > 0
                    // we're after a rect that is not covered in recycler-view views at this point in time
                    View lastViewComingDown = null;
                    View firstViewComingUp = null;

                    // this is fixed
                    int left = 0;
                    int right = parent.getWidth();

                    // this we need to find out
                    int top = 0;
                    int bottom = 0;

                    // find relevant translating views
                    int childCount = parent.getLayoutManager().getChildCount();
                    // After the loop, lastViewComingDown is the last child with negative
                    // translation and firstViewComingUp is the first child with positive
                    // translation.
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getLayoutManager().getChildAt(i);
                        if (child.getTranslationY() < 0) {
                            // view is coming down
                            lastViewComingDown = child;
                        } else if (child.getTranslationY() > 0) {
                            // view is coming up
                            if (firstViewComingUp == null) {
                                firstViewComingUp = child;
                            }
                        }
                    }

                    // The gap lies between the current bottom of the descending view and the
                    // current top of the rising one. For example, bottom 300 with translationY
                    // -100 gives top 200, and top 300 with translationY 150 gives bottom 450.
                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        // views are coming down AND going up to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    } else if (lastViewComingDown != null) {
                        // views are going down to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        // Only downward movement: the strip runs from the view's current bottom to
                        // its resting bottom.
                        bottom = lastViewComingDown.getBottom();
                    } else if (firstViewComingUp != null) {
                        // views are coming up to fill the void
                        top = firstViewComingUp.getTop();
                        // Only upward movement: the strip runs from the view's resting top to its
                        // current top.
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }

                    // If no child is translating, top and bottom stay 0 and the bounds are empty.
                    background.setBounds(left, top, right, bottom);
                    background.draw(c);

                }
                super.onDraw(c, parent, state);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener means callbacks that fire after detach reach no host.
        this.listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host activity to react to draft events.
     */
    public interface OnFragmentInteractionListener {

        void submitObituary();

        /**
         * Receives the draft to open for editing.
         */
        void detailObituary(Obituary obituary);

        /**
         * Receives the number of drafts left after a removal.
         */
        void editDraftNumber(int size);
    }
}
