/*
 * Shows the local user's friends in a swipe-to-refresh list with a count label, lets each row be
 * removed or trigger an invite, and reports a screen view to Google Analytics when the fragment
 * becomes visible. onCreate stores the screen size and the token from the arguments, and
 * onCreateView builds the views. onActivityCreated then takes the shared data manager and user
 * info from UIApplication, sets the layout direction, builds both handler sets and requests page 1
 * of friends. The friends response flows into loadData, which builds a fresh adapter. Remove
 * requests are keyed by tracking id so that their responses delete the matching row and update the
 * count.
 */
package me.zentalix.kholood.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;
import java.util.HashMap;

import me.zentalix.kholood.Adapter.MyFriendAdapter;
import me.zentalix.kholood.Adapter.StickyFooterItemDecoration;
import me.zentalix.kholood.DataObject.Friend;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.GoogleAnalyticsListener;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

/**
 * The GoogleAnalyticsListener methods init and screenName are driven from setUserVisibleHint, not
 * called by the lifecycle methods here.
 */
public class MyFriendsFragment extends Fragment
		implements
		
		GoogleAnalyticsListener
{

	
	/**
	 * Raw list of Friend objects; after loadData it also ends with one empty String placeholder.
	 * Each friends response replaces it wholesale, and the current adapter holds this same
	 * instance.
	 */
	private ArrayList friendList = new ArrayList();
    private static final String ARG_USER_TOKEN = "UserToken";
    /**
     * Sent with remove requests, while the friends fetch uses localUserInfo instead; it stays null
     * when no arguments were set.
     */
    private String mToken;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private MyFriendAdapter myFriendAdapter;

	DataManager dataManager;
	
    private RemoteResourceHandler handler;
    private RemoteResourceHandler removeHandler;
    private ServerDataResponse removeResponse;
    LocalUserInfo localUserInfo=new LocalUserInfo();
    
    /**
     * Screen size in pixels, captured in onCreate and handed to the adapter and to every error
     * popup.
     */
    int width;
    int height;
    private TextView numberTextView;
    
    /**
     * May be null, in which case invite taps from the adapter are ignored.
     */
    private OnFragmentInteractionListener listener;		
	public interface OnFragmentInteractionListener {
    	
        void inviteFriends();
    }

    private int preLast=1;
    private int pageIndex=1;
    private int removeTrackingId;
    /**
     * Maps the tracking id returned by RemoveFriend to the friend object it was issued for, so a
     * finished response can be matched to its row.
     */
    private HashMap removeTrackingMap=new HashMap();

    public MyFriendsFragment()
    {
    }

    /**
     * Must run before any row can be removed, because removeFriend in loadData passes
     * removeHandler to the data manager.
     */
    void initializeRemoveHandler()
    {
        removeHandler=new RemoteResourceHandler();
        removeHandler.setDidFinish(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                removeResponse= Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                if(removeResponse.isError())
                {
                    loadDialog(removeResponse.getErrorMessage());
                }
                else
                {
                    // A response whose tracking id was never recorded leaves the list and the
                    // label untouched.
                    if(removeTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())!=null)
                    {
                        // remove(Object) drops the first element equal to the tracked friend; the
                        // placeholder String stays last.
                        friendList.remove(removeTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()));

                        myFriendAdapter.loadNotifyDataChanged(friendList);

                        // The count of 1 here is the footer placeholder alone, so the label is
                        // hidden once no real friend is left; with friends left, the label shows
                        // the friends without that placeholder.
                        if(friendList.size()>1)
                        {
                            numberTextView.setVisibility(View.VISIBLE);
                            numberTextView.setText((String) UIApplication.AppVariables.get("friends_number")+" "+String.valueOf(friendList.size() - 1));
                        }
                        else
                        {
                            numberTextView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        
        removeHandler.setDidFail(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                removeResponse= Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                // Fail and cancel change nothing unless the parsed response reports an error; then
                // rows are rebound from the unchanged list before the message is shown.
                if(removeResponse.isError())
                {
                    myFriendAdapter.notifyDataSetChanged();
                    loadDialog(removeResponse.getErrorMessage());
                }
            }
        });

        removeHandler.setDidCancel(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                removeResponse= Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                if(removeResponse.isError())
                {
                    myFriendAdapter.notifyDataSetChanged();
                    loadDialog(removeResponse.getErrorMessage());
                }

            }
        });
    }
    
    /**
     * All three outcomes run the same path: stop the spinner, parse the friends, then show the
     * error or rebuild the list.
     */
    void initializeHandler()
    {
        handler=new RemoteResourceHandler();
        handler.setDidFinish(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse response = Parser.parseFriends(responseDescriptor.getResponseDictionary());
                if(response.isError())
                {
                    loadDialog(response.getErrorMessage());
                }
                else
                {
                    // The list reference is swapped, so the existing adapter keeps the old list
                    // until loadData attaches a new adapter.
                    friendList = new ArrayList();
                    friendList = (ArrayList) response.getResponseObject();
                    loadData();
                }
            }
        });

        handler.setDidFail(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse response = Parser.parseFriends(responseDescriptor.getResponseDictionary());
                if(response.isError())
                {
                    loadDialog(response.getErrorMessage());
                }
                else
                {
                    friendList = new ArrayList();
                    friendList = (ArrayList) response.getResponseObject();
                    loadData();
                }
            }
        });
        
        handler.setDidCancel(new Handler()
        {
            @Override
            public void handleMessage(android.os.Message msg)
            {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor)msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse response = Parser.parseFriends(responseDescriptor.getResponseDictionary());
                if(response.isError())
                {
                    loadDialog(response.getErrorMessage());
                }
                else
                {
                    friendList = new ArrayList();
                    friendList = (ArrayList) response.getResponseObject();
                    loadData();
                }
            }
        });
    }

    /**
     * The token goes through the arguments Bundle so that onCreate can read it back.
     */
    public static MyFriendsFragment newInstance(String token)
    {
        MyFriendsFragment fragment = new MyFriendsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_TOKEN, token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;
        if (getArguments() != null)
        {
            mToken = getArguments().getString(ARG_USER_TOKEN);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.fragment_my_friend, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        StickyFooterItemDecoration itemDecoration= new StickyFooterItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);

        swipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipe_view);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));

        // Pulling down only clears the spinner again; the friends request is sent from
        // onActivityCreated alone.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        
        numberTextView=(TextView)view.findViewById(R.id.numberTextView);
        numberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        numberTextView.setTypeface(UIApplication.DefaultTypeFace);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so getView() and numberTextView exist for the direction
		// setters. Both handlers are also built before the request that uses them.
		dataManager=UIApplication.dataManager;
		localUserInfo=UIApplication.localUserInfo;
				
		if(UIApplication.LAYOUTDIRECTIONRTL) {
			setLayoutDirectionRTL();
		}else
		{
			setLayoutDirectionLTR();
		}

        // Always the first page; pageIndex is not advanced anywhere here.
        pageIndex=1;
        initializeHandler();
        initializeRemoveHandler();
        swipeRefreshLayout.setRefreshing(true);
        dataManager.GetMyFriends(handler,localUserInfo,pageIndex);
		
	}


    /**
     * With 3 friends the label shows 3. The placeholder then makes the size 4, so after one
     * removal the remove handler shows 4−1−1 = 2.
     */
    private void loadData()
    {
        // A null list leaves the previous adapter and label as they were.
        if(friendList==null) return;

        if(friendList.size()>0)
        {
            numberTextView.setVisibility(View.VISIBLE);
            numberTextView.setText((String) UIApplication.AppVariables.get("friends_number")+" "+String.valueOf(friendList.size()));
        }
        else
        {
            numberTextView.setVisibility(View.GONE);
        }
        // placeholder entry for the sticky footer row
        friendList.add(new String());

        // A new adapter is created on each load instead of updating the old one, and the listener
        // is attached to that new instance.
        myFriendAdapter=new MyFriendAdapter(getContext(), friendList, width, height);
        recyclerView.setAdapter(myFriendAdapter);

        myFriendAdapter.setMyFriendAdapterListener(new MyFriendAdapter.MyFriendAdapterListener()
        {
            @Override
            public void inviteFriend()
            {
                if(listener!=null)
                {
                    listener.inviteFriends();
                }
            }

            @Override
            public void removeFriend(Object friend,int position)
            {
                // The returned id overwrites removeTrackingId, but each id also stays in the map,
                // so several removals can be in flight at once.
                removeTrackingId=dataManager.RemoveFriend(removeHandler,mToken,((Friend)friend).getId());
                removeTrackingMap.put(removeTrackingId,friend);
            }
        });
    }


    /**
     * Builds a new popup for each error, sized from the stored screen dimensions.
     */
    private void loadDialog(String msg)
    {
        PopUpDialogErrorMSG popUpDialogErrorMSG=new PopUpDialogErrorMSG(getContext(),width,height);
        popUpDialogErrorMSG.loadErrorMSG(msg);
    }
    
	private void setLayoutDirectionLTR()
	{
		// getView() is non-null only after onCreateView has returned, so both setters are only
		// valid from onActivityCreated onward.
		getView().findViewById(R.id.globalLayout).setLayoutDirection(android.util.LayoutDirection.LTR);
		getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
		
		numberTextView.setLayoutDirection(android.util.LayoutDirection.LTR);
		numberTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
		// The label is aligned to the start side by hand, because gravity LEFT and RIGHT do not
		// follow the layout direction.
		numberTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}
	
	private void setLayoutDirectionRTL()
	{
		getView().findViewById(R.id.globalLayout).setLayoutDirection(android.util.LayoutDirection.RTL);
		getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
		
		numberTextView.setLayoutDirection(android.util.LayoutDirection.RTL);
		numberTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
		numberTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	}
    
    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener)
    {
        this.listener = listener;
    }

	/**
	 * If the activity is not attached, the exception is swallowed and mTracker keeps its previous
	 * value, possibly null.
	 */
	@Override
	public void init() {
		try
		{
			mTracker = ((UIApplication) getActivity().getApplication()).getDefaultTracker();
		}
		catch(Exception ex)
		{
			
		}
	}

	@Override
	public void screenName() {
		// With a null tracker the call throws and the screen view is silently skipped.
		try
		{
			mTracker.setScreenName(getString(R.string.MyFriendScreenName));
		    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
		catch(Exception ex)
		{
			
		}
	}

	    Tracker mTracker;
		boolean m_iAmVisible;
		
		/**
		 * Each time the fragment turns visible, the tracker is fetched again and one screen view
		 * is sent. Becoming hidden only records the flag.
		 */
		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) 
		{
			super.setUserVisibleHint(isVisibleToUser);
		    try 
		    {
				m_iAmVisible = isVisibleToUser;
				if(m_iAmVisible) 
				{
					init();
					screenName();	
				}
			} 
		    catch (Exception ex) 
		    {
				
			}
		}

    
}
