package me.zentalix.kholood;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;

import me.zentalix.kholood.Adapter.DetailCommunityAdapter;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;
import me.zentalix.kholood.Views.Popups.PopUpDialogLoginMSG;
import me.zentalix.kholood.Views.Popups.PopUpShareDialog;

/**
 * Detail of one community: header with the join button, about (description, page and map), the
 * leader and similar communities, or a row to suggest a leader when it has none.
 * <p>
 * The launching intent carries "Community" (the id is enough to load it) and "UserToken" ("" for a
 * visitor). After a join or a leave the screen returns RESULT_OK with the updated community under
 * "Community", which the community lists put in place of their copy.
 */
public class DetailCommunityActivity extends AppCompatActivity {

    //DataObject
    private Community community = new Community();
    private String mToken = "";
    private boolean joined = false;
    /**
     * Kept apart from community, so the similar communities survive the detail reply, whichever
     * of the two replies comes first.
     */
    private ArrayList<Community> similarCommunities = new ArrayList<>();
    private DataManager dataManager;

    //Response handlers
    private RemoteResourceHandler detailHandler, similarHandler, joinHandler, leaveHandler;

    //Layout
    private ImageButton backImageButton, shareImageButton;
    private TextView headerTextView;
    private RecyclerView recyclerView;
    private DetailCommunityAdapter detailCommunityAdapter;
    private ProgressBar centerProgressBar;
    private RelativeLayout progressLayout;
    private ImageView expandedImageView;

    private DisplayImageOptions options;
    private TypedValue outValue;
    private int padding;
    int width, height;

    /**
     * Finish, fail and cancel all go through onDetailResponse.
     */
    void initializeDetailHandler() {
        detailHandler = new RemoteResourceHandler();
        Handler reply = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onDetailResponse(msg);
            }
        };
        detailHandler.setDidFinish(reply);
        detailHandler.setDidFail(reply);
        detailHandler.setDidCancel(reply);
    }

    /**
     * The parser turns a community it cannot read into an empty one (id -1) without an error,
     * and a failed request gives no community at all; both keep the community on screen and show
     * the generic "try again" text.
     */
    private void onDetailResponse(Message msg) {
        centerProgressBar.setVisibility(View.GONE);
        ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
        ServerDataResponse response = Parser.parseDetailCommunityResponse(responseDescriptor.getResponseDictionary());
        if (response.isError()) {
            loadDialog(response.getErrorMessage());
            return;
        }
        Community detailCommunity = (Community) response.getResponseObject();
        if (detailCommunity == null || detailCommunity.getId() == -1) {
            loadDialog("");
            return;
        }
        detailCommunity.setSimilarCommunity(similarCommunities);
        community = detailCommunity;
        headerTextView.setText(community.getCommunityName());
        detailCommunityAdapter.loadDetail(community);
    }

    /**
     * Finish, fail and cancel all go through onSimilarResponse.
     */
    void initializeSimilarHandler() {
        similarHandler = new RemoteResourceHandler();
        Handler reply = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onSimilarResponse(msg);
            }
        };
        similarHandler.setDidFinish(reply);
        similarHandler.setDidFail(reply);
        similarHandler.setDidCancel(reply);
    }

    /**
     * Similar communities are an extra: an error or a failed request leaves the list empty, which
     * hides the row, and shows no message.
     */
    private void onSimilarResponse(Message msg) {
        ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
        ServerDataResponse response = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());
        if (response.isError() || response.getResponseObject() == null) {
            return;
        }
        similarCommunities = (ArrayList<Community>) response.getResponseObject();
        community.setSimilarCommunity(similarCommunities);
        detailCommunityAdapter.loadDetail(community);
    }

    /**
     * A join counts the user in: the member count goes up by one and the community joins the data
     * manager's joined list. Errors, failures and cancels show a message and change nothing.
     */
    void initializeJoinHandler() {
        joinHandler = new RemoteResourceHandler();
        joinHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressLayout.setVisibility(View.GONE);
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                ServerDataResponse response = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                if (response.isError()) {
                    loadDialog(response.getErrorMessage());
                    return;
                }
                joined = true;
                // The count is a string: "12" becomes "13".
                community.setMemberNumber(String.valueOf(Integer.parseInt(community.getMemberNumber()) + 1));
                if (!dataManager.getJoinedCommunity().contains(community)) {
                    dataManager.getJoinedCommunity().add(community);
                }
                detailCommunityAdapter.joinCommunity();
                detailCommunityAdapter.notifyItemChanged(0);
                setCommunityResult();
            }
        });

        Handler failed = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressLayout.setVisibility(View.GONE);
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                ServerDataResponse response = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                loadDialog(response.getErrorMessage());
            }
        };
        joinHandler.setDidFail(failed);
        joinHandler.setDidCancel(failed);
    }

    /**
     * The mirror of the join: the member count goes down by one and the community leaves the
     * joined list.
     */
    void initializeLeaveHandler() {
        leaveHandler = new RemoteResourceHandler();
        leaveHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressLayout.setVisibility(View.GONE);
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                ServerDataResponse response = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                if (response.isError()) {
                    loadDialog(response.getErrorMessage());
                    return;
                }
                joined = false;
                community.setMemberNumber(String.valueOf(Integer.parseInt(community.getMemberNumber()) - 1));
                dataManager.getJoinedCommunity().remove(community);
                detailCommunityAdapter.leaveCommunity();
                detailCommunityAdapter.notifyItemChanged(0);
                setCommunityResult();
            }
        });

        Handler failed = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressLayout.setVisibility(View.GONE);
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                ServerDataResponse response = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                loadDialog(response.getErrorMessage());
            }
        };
        leaveHandler.setDidFail(failed);
        leaveHandler.setDidCancel(failed);
    }

    /**
     * The community from the intent is shown at once, and its detail and similar communities are
     * then requested by id. The joined state comes from the data manager's joined list, which
     * matches communities by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_community);

        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        dataManager = UIApplication.dataManager;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getSerializable("Community") != null) {
                community = (Community) bundle.getSerializable("Community");
            }
            mToken = bundle.getString("UserToken", "");
        }
        joined = dataManager.getJoinedCommunity().contains(community);

        initializeDetailHandler();
        initializeSimilarHandler();
        initializeJoinHandler();
        initializeLeaveHandler();
        doLayout();

        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        } else {
            setLayoutDirectionLTR();
        }

        loadCommunityList();

        centerProgressBar.setVisibility(View.VISIBLE);
        dataManager.GetDetailCommunity(detailHandler, mToken, community.getId(), UIApplication.languageIndex);
        dataManager.GetSimilarCommunities(similarHandler, String.valueOf(community.getId()), mToken);
    }

    private void loadCommunityList() {
        detailCommunityAdapter = new DetailCommunityAdapter(this, community, joined, UIApplication.LAYOUTDIRECTIONRTL, width, height);
        detailCommunityAdapter.setAdapterListener(new DetailCommunityAdapter.AdapterListener() {
            @Override
            public void loadDetailCommunity(Object item) {
                Intent intent = new Intent(DetailCommunityActivity.this, DetailCommunityActivity.class);
                intent.putExtra("Community", (Community) item);
                intent.putExtra("UserToken", mToken);
                startActivity(intent);
            }

            @Override
            public void suggestClick() {
                // The suggestion form opens with this community's name and place filled in.
                Intent intent = new Intent(DetailCommunityActivity.this, SuggestCommunityActivity.class);
                intent.putExtra("Community", community);
                startActivity(intent);
            }

            @Override
            public void joinClick() {
                joinOrLeave();
            }

            @Override
            public void imageZouming(View view) {
                zoomImage(community.getImage());
            }
        });
        recyclerView.setAdapter(detailCommunityAdapter);
    }

    /**
     * Joins, or leaves a joined community. A visitor without a token is asked to log in. The
     * progress overlay takes the taps until the reply, so one request runs at a time.
     */
    private void joinOrLeave() {
        if (mToken.isEmpty()) {
            showLoginDialog();
            return;
        }
        progressLayout.setVisibility(View.VISIBLE);
        if (joined) {
            dataManager.LeaveCommunity(leaveHandler, mToken, community.getId());
        } else {
            dataManager.JoinCommunity(joinHandler, mToken, community.getId());
        }
    }

    private void setCommunityResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Community", community);
        setResult(RESULT_OK, returnIntent);
    }

    private void doLayout() {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.c_group)
                .showImageOnFail(R.drawable.c_group)
                .showImageForEmptyUri(R.drawable.c_group)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // 16 dp in pixels, e.g. 32 px at density 2.0.
        padding = (int) (getResources().getDisplayMetrics().density * 16);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(padding, padding, padding, padding);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setTypeface(UIApplication.BoldTypeFace);
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        headerTextView.setText(community.getCommunityName());

        shareImageButton = (ImageButton) findViewById(R.id.shareImageButton);
        shareImageButton.setBackgroundResource(outValue.resourceId);
        shareImageButton.setPadding(padding, padding, padding, padding);
        shareImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadShareDialog();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        centerProgressBar = (ProgressBar) findViewById(R.id.centerProgressBar);
        centerProgressBar.setVisibility(View.GONE);

        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        // The empty listener makes the overlay take the taps while a request runs.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        progressLayout.setVisibility(View.GONE);

        expandedImageView = (ImageView) findViewById(R.id.expandedImageView);
        expandedImageView.setVisibility(View.GONE);
        expandedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandedImageView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the community picture over the whole screen; a tap or back closes it.
     */
    private void zoomImage(String image) {
        ImageLoader.getInstance().displayImage(image, expandedImageView, options);
        expandedImageView.setVisibility(View.VISIBLE);
    }

    private void loadShareDialog() {
        PopUpShareDialog popUpShareDialog = new PopUpShareDialog(this, width, height);
        popUpShareDialog.loadShareCommunity(community);
        popUpShareDialog.setOnShareDialogListener(new PopUpShareDialog.ShareDialogListener() {
            @Override
            public void shareFacebook() {
                shareToApp("com.facebook.katana");
            }

            @Override
            public void shareWhatsapp() {
                shareToApp("com.whatsapp");
            }

            @Override
            public void shareTwitter() {
                shareToApp("com.twitter.android");
            }

            @Override
            public void shareEmail() {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, community.getCommunityName());
                emailIntent.putExtra(Intent.EXTRA_TEXT, getSharingText());
                emailIntent.setType("message/rfc822");
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
    }

    /**
     * Sends the sharing text to the given app. When that app is not installed, the system chooser
     * is offered instead.
     */
    private void shareToApp(String packageName) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getSharingText());
        sharingIntent.setPackage(packageName);
        try {
            startActivity(sharingIntent);
        } catch (ActivityNotFoundException e) {
            sharingIntent.setPackage(null);
            startActivity(Intent.createChooser(sharingIntent, UIApplication.AppVariables.get("shareToYourFriends")));
        }
    }

    /**
     * The community name and its place, e.g. "Saint George Church\nBeirut".
     */
    private String getSharingText() {
        return community.getCommunityName() + "\n" + community.getLocation();
    }

    private void showLoginDialog() {
        PopUpDialogLoginMSG popUpDialogLoginMSG = new PopUpDialogLoginMSG(this, width, height);
        popUpDialogLoginMSG.setPopUpDialogLoginMSGListener(new PopUpDialogLoginMSG.PopUpDialogLoginMSGListener() {
            @Override
            public void confirmClick() {
                startActivity(new Intent(DetailCommunityActivity.this, LoginMethodActivity.class));
            }

            @Override
            public void dismiss() {
            }
        });
    }

    private void loadDialog(String message) {
        try {
            PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(this, width, height);
            popUpDialogErrorMSG.loadErrorMSG(message);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the enlarged picture if it is showing.
        if (expandedImageView.getVisibility() == View.VISIBLE) {
            expandedImageView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The back arrow is turned 180 degrees so it points toward the start edge.
     */
    public void setLayoutDirectionRTL() {
        backImageButton.setRotation(180);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }
}
