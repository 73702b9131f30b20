/*
 * Shows one comment on a travel upload with its paged replies, and lets the user reply to it, like
 * it, or delete it if they posted it. onCreate reads the comment, the upload and the list index
 * from the Intent. It builds a header view that becomes the first row of the replies list, wires
 * the reply bar, then loads page 1; scrolling to the bottom loads later pages. Network results
 * arrive through ProgressListener callbacks and are re-posted as EventBus events, which this
 * activity also subscribes to in order to update counters and the list. replyToId and replyMode
 * are shared state that decide which comment a sent reply targets and whether the input bar is
 * shown.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.AppUserBean;
import mobi.ixvaren.app.pedometer.beans.CommentBean;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.TravelUploadDataStruct;
import mobi.ixvaren.app.pedometer.beans.WbJsonObject;
import mobi.ixvaren.app.pedometer.events.CmZanCountEvent;
import mobi.ixvaren.app.pedometer.events.CommentAfterAddEvent;
import mobi.ixvaren.app.pedometer.events.CommentAfterDelEvent;
import mobi.ixvaren.app.pedometer.events.CommentFireReplyEvent;
import mobi.ixvaren.app.pedometer.events.DownloadServerErrorEvent;
import mobi.ixvaren.app.pedometer.events.NetworkInvalidEvent;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.adapters.CommentListAdapter;
import mobi.ixvaren.app.pedometer.utils.JsonUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TravelCommentDetailActivity extends BaseModeActivity {
    private TravelUploadDataStruct uploadData;
    private CommentBean comment;
    private ListView listView;
    /**
     * Backing list shared with CommentListAdapter. onCreate puts the header item (type 2) at index
     * 0; reply items (type 1) follow. Newly sent replies are inserted at index 1, and loaded pages
     * are appended at the end.
     */
    private List<CommentListAdapter.CommentItem> replies = new ArrayList<CommentListAdapter.CommentItem>();
    private CommentListAdapter adapter;
    /**
     * Id of the comment that a sent reply answers. onCreate and the reply button set it to the
     * main comment's id; a CommentFireReplyEvent sets it to a reply's id. It is -1 only before
     * onCreate assigns it.
     */
    private long replyToId = -1;
    private LayoutInflater inflater;
    private TextView zanCountView,replyCountView;
    /**
     * Position received in the "index" extra. It is sent back in CommentAfterDelEvent after a
     * delete so other subscribers know which row went away; it is -1 when the extra is absent.
     */
    private int commentIndex=-1;
    /**
     * Last page that returned at least one reply. The scroll listener requests pageNumber+1, so an
     * empty page leaves it unchanged and the same page is requested again on the next bottom
     * scroll.
     */
    private int pageNumber=1;
    /**
     * Guards against overlapping requests, since onScroll fires repeatedly while the list sits at
     * the bottom; finishLoading clears it after every callback.
     */
    private boolean loadingReplies=false;
    private EditText replyInput;
    private TextView sendButton;

    /**
     * Inflates the header row with no parent and fills it from comment and uploadData, so both
     * must be set before the call. Every lookup sits in one try block whose catch swallows
     * exceptions: a failure partway leaves the rest of the header unfilled, but the view is still
     * returned.
     */
    private View createHeaderView(){
        View parent = inflater.inflate(R.layout.view_travel_comment_header,null);
        try {
            SimpleDraweeView avatarView = (SimpleDraweeView) parent.findViewById(R.id.imageviewWbAvatar);
            avatarView.setImageURI(comment.getFromUser().getPhoto());
            TextView nickNameView = (TextView) parent.findViewById(R.id.textViewWbNickname);
            nickNameView.setText(comment.getFromUser().getName());
            TextView contentView = (TextView) parent.findViewById(R.id.textViewWbContent);
            contentView.setText(comment.getComments());
            TextView locationView = (TextView)parent.findViewById(R.id.textviewWbLocation);
            locationView.setText("行摄相册\n"+uploadData.getLocation());
            SimpleDraweeView previewView = (SimpleDraweeView) parent.findViewById(R.id.preview_image);
            // The cover is the first entry of the comma-separated previewPhotos, e.g.
            // "a.jpg,b.jpg" gives "a.jpg"; it is also stored as the view's tag.
            String coverPhoto =  uploadData.getPreviewPhotos().split(",")[0];
            previewView.setTag(coverPhoto);
            // The thumbnail URL joins the upload's path, a fixed 80x80 size segment and the cover
            // name with slashes.
            previewView.setImageURI(new StringBuffer("http://api.stepapp.example:10080/p")
                    .append("/").append(uploadData.getPath()).append("/").append("80x80/").append(coverPhoto).toString());
            //点击进入用户首页
            ScaleClickListener userHomeClickListener = new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PedoUtils.openUserHome(TravelCommentDetailActivity.this,comment.getFromUser());
                }
            });
            // The nickname and the preview share one listener, so tapping either opens the
            // commenter's home page.
            nickNameView.setOnClickListener(userHomeClickListener);
            previewView.setOnClickListener(userHomeClickListener);
            TextView wbTimeView = (TextView)parent.findViewById(R.id.textviewWbTime);
            wbTimeView.setText(comment.getCreateAt());

            TextView iconView = (TextView)parent.findViewById(R.id.textviewItemIcon);
            iconView.setTypeface(PedoUtils.getIconTypeface());

            // Tapping the location block opens TravelRemoteDetailActivity with the same upload
            // under the "uploadDataStruct" key.
            parent.findViewById(R.id.llWbLocation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("uploadDataStruct",uploadData);
                    intent.setClass(TravelCommentDetailActivity.this,TravelRemoteDetailActivity.class);
                    startActivity(intent);
                }
            });

            TextView deleteCommentView = (TextView)parent.findViewById(R.id.textviewDeleteComment);
            // Only the poster of the comment gets a working delete control; for anyone else it is
            // hidden.
            if (comment.isPoster()){
                deleteCommentView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogVariable variable = new DialogVariable();
                        variable.msgStr="确认删除此评论？";
                        // The delete request is sent only from the dialog's confirm callback, so
                        // dismissing the dialog changes nothing.
                        AppUtils.buildDialog(TravelCommentDetailActivity.this,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PedoUtils.deleteTravelComment(uploadData.getId(),
                                                comment.getId(),
                                                new ProgressListener() {
                                                    @Override
                                                    public void onProgress(int result, String reason) {
                                                        // A result of 1 means success. A result of -1 is
                                                        // reported as no network, and any other code as a
                                                        // server error; both are posted to the bus and shown
                                                        // as toasts by this activity's own subscribers.
                                                        if (result==1){
                                                            WbJsonObject wbJsonObject = JsonUtils.
                                                                    parse(reason);
                                                            // reason holds the server JSON. The updated cm_count
                                                            // and zan_count are broadcast, with 0 used for any
                                                            // missing key.
                                                            if (wbJsonObject!=null){
                                                                EventBus.getDefault().post(new CmZanCountEvent(wbJsonObject.getInt("cm_count",0),
                                                                        wbJsonObject.getInt("zan_count",0)));
                                                            }
                                                            // Unregistering first keeps this activity's own
                                                            // CommentAfterDelEvent handler from removing a row
                                                            // of replies. Only other subscribers receive
                                                            // commentIndex before the screen closes.
                                                            EventBus.getDefault().unregister(TravelCommentDetailActivity.this);
                                                            EventBus.getDefault().post(new CommentAfterDelEvent(commentIndex));
                                                            finish();
                                                        }
                                                        else if (result==-1){
                                                            EventBus.getDefault().post(new NetworkInvalidEvent());
                                                        }else{
                                                            EventBus.getDefault().post(new DownloadServerErrorEvent());
                                                        }
                                                    }
                                                });
                                    }
                                },null,variable);
                    }
                }));
            }
            else{
                deleteCommentView.setVisibility(View.GONE);
            }
            // Liker avatars are filled only when zanCount is positive. The switch covers lists of
            // 1 to 3 users; any other size fills no avatar but still sets the count tip and the
            // click handler.
            if (comment.getZanCount()>0){
                parent.findViewById(R.id.cmWbZanUsers).setVisibility(View.VISIBLE);
                List<AppUserBean> zanUsers = comment.getZanUsers();
                if (zanUsers!=null){
                    switch (zanUsers.size()){
                        case 1:
                            ((SimpleDraweeView)findViewById(R.id.img1)).
                                    setImageURI(zanUsers.get(0).getPhoto());
                            break;
                        case 2:
                            ((SimpleDraweeView)findViewById(R.id.img1)).
                                    setImageURI(zanUsers.get(0).getPhoto());
                            ((SimpleDraweeView)findViewById(R.id.img2)).
                                    setImageURI(zanUsers.get(1).getPhoto());
                            break;
                        case 3:
                            ((SimpleDraweeView)findViewById(R.id.img1)).
                                    setImageURI(zanUsers.get(0).getPhoto());
                            ((SimpleDraweeView)findViewById(R.id.img2)).
                                    setImageURI(zanUsers.get(1).getPhoto());
                            ((SimpleDraweeView)findViewById(R.id.img3)).
                                    setImageURI(zanUsers.get(2).getPhoto());
                            break;
                    }
                    ((TextView)parent.findViewById(R.id.textview_zan_tip)).
                            setText(comment.getZanCount()+"人赞过 >");
                    // Tapping the liker strip opens UserListActivity with what="travel_comment"
                    // and the comment id passed as a String.
                    parent.findViewById(R.id.cmWbZanUsers).setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(TravelCommentDetailActivity.this,UserListActivity.class);
                            intent.putExtra("what","travel_comment");
                            intent.putExtra("id",""+comment.getId());
                            startActivity(intent);
                        }
                    }));
                }
            }
        }
        catch(Exception e){}
        return parent;
    }

    /**
     * Linear search over the loaded items that skips the header row. It returns null when the id
     * is not among the pages loaded so far, e.g. a reply on a page not yet fetched.
     */
    private CommentBean findReplyById(long replyId){
        for(CommentListAdapter.CommentItem item : replies){
            // type 1: comment item
            if (item.getType()==1 && item.getComment().getId()==replyId) return item.getComment();
        }
        return null;
    }

    /**
     * Must run after setContentView and after comment is set, since it reads views and comment
     * fields. It wires the send bar, the close button, the reply control, the reply count and the
     * like control.
     */
    private void initViews(){
        replyInput = (EditText)findViewById(R.id.editTextReply);
        replyInput.setHint("回复:"+comment.getFromUser().getName());
        sendButton = (TextView)findViewById(R.id.button_comment_send);
        sendButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input sends nothing. The reply targets whatever replyToId holds at the
                // moment of the tap.
                if (replyInput.getText().length()>0){
                    PedoUtils.postTravelComment(replyInput.getText().toString(),
                            uploadData.getId(),replyToId,new ProgressListener() {
                                @Override
                                public void onProgress(int result, String reason) {
                                    // On success the input is cleared and the bar is closed only
                                    // if the response parses. The new comment is then posted as
                                    // CommentAfterAddEvent, which this activity handles by
                                    // inserting it. Any failure shows the reason text as a toast.
                                    if (result==1){
                                        //成功;解析评论;
                                        WbJsonObject jsonObject = JsonUtils.parse(reason);
                                        if (jsonObject!=null){
                                            replyInput.setText("");
                                            setReplyMode(false);
                                            EventBus.getDefault().post(new CmZanCountEvent(jsonObject.getInt("cm_count",0),
                                                    jsonObject.getInt("zan_count",0)));
                                            EventBus.getDefault().post(new CommentAfterAddEvent(CommentBean.
                                                    fromJson(jsonObject.getWbJsonObject("comment").toString())));
                                        }
                                    }else{
                                        PedoUtils.showToast(TravelCommentDetailActivity.this,reason,Toast.LENGTH_SHORT);
                                    }
                                }
                            });
                }
            }
        }));
        // Closes the reply bar without clearing the text or resetting replyToId.
        findViewById(R.id.imageviewCloseInput).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReplyMode(false);
            }
        });
        TextView operatorReply = (TextView)findViewById(R.id.textViewOperatorReply);
        operatorReply.setTypeface(PedoUtils.getIconTypeface());
        operatorReply.setText(getResources().getString(R.string.font_icon_reply)+" "+"回复");
        operatorReply.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target and hint are reset to the main comment before the login check, so
                // they change even when login is required.
                replyToId = comment.getId();
                replyInput.setHint("回复...");
                // requireLogin returns true when the user still has to log in; the reply bar opens
                // only when it returns false.
                if (!PedoUtils.requireLogin(TravelCommentDetailActivity.this)){
                    setReplyMode(true);
                }
            }
        }));

        replyCountView = (TextView)findViewById(R.id.textViewOperatorCM);
        replyCountView.setTypeface(PedoUtils.getIconTypeface());
        replyCountView.setText(getResources().getString(R.string.font_icon_comment)+" "
                +comment.getReplyCount());

        // The like count uses the empty-heart glyph both at start and after a successful like.
        zanCountView = (TextView)findViewById(R.id.textViewOperatorZAN);
        zanCountView.setTypeface(PedoUtils.getIconTypeface());
        zanCountView.setText(getResources().getString(R.string.font_icon_zan_empty)+" "
                +comment.getZanCount());
        zanCountView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PedoUtils.requireLogin(TravelCommentDetailActivity.this)){
                    PedoUtils.likeTravelComment(comment.getId(), new ProgressListener() {
                        @Override
                        public void onProgress(int code, String result) {
                            if (code == 1) {
                                //成功;
                                WbJsonObject jsonObject = JsonUtils.parse(result);
                                if (jsonObject != null) {
                                    // ret values: -1 means failure (also the default when the key
                                    // is missing), 0 means already liked, and 1 means success with
                                    // the new zan_count. Any other value does nothing.
                                    int ret = jsonObject.getInt("ret", -1);
                                    switch (ret) {
                                        case -1:
                                            PedoUtils.showToast(TravelCommentDetailActivity.this,"赞失败",
                                                    Toast.LENGTH_SHORT);
                                            break;
                                        case 0:
                                            PedoUtils.showToast(TravelCommentDetailActivity.this,"已经赞过",
                                                    Toast.LENGTH_SHORT);
                                            break;
                                        case 1:
                                            comment.setZanCount(jsonObject.getInt("zan_count", 0));
                                            zanCountView.setText(getResources().
                                                    getString(R.string.font_icon_zan_empty) + " "
                                                    + comment.getZanCount());
                                            break;
                                    }
                                }
                            } else {
                                // Any non-1 code is reported as a server error through this
                                // activity's subscriber.
                                EventBus.getDefault().post(new DownloadServerErrorEvent());
                            }
                        }
                    });
                }
            }
        }));
    }

    //加载回复
    private void loadReplies(final int page){
        // A second call while a request is in flight returns at once; the scroll listener relies
        // on this.
        if (loadingReplies) return;
        loadingReplies=true;
        // The URL carries the comment id, the stored qq_open_id preference ("notlogon" when it is
        // absent) and the page number.
        PedoUtils.getJson(TravelCommentDetailActivity.this,
                "http://api.stepapp.example:10080/comment/travel/comment/replies/" + comment.getId() + "/" +
                        AppUtils.getStringPref("qq_open_id", "notlogon") + "/" + page, new ProgressListener() {
                    @Override
                    public void onProgress(int result, String reason) {
                        if (result == 1) {
                            //解析成功;
                            List<CommentBean> list = (List<CommentBean>) new GsonBuilder().
                                    enableComplexMapKeySerialization().create().
                                    fromJson(reason, new TypeToken<List<CommentBean>>() {
                                    }.getType());
                            // Gson turns the JSON array into CommentBean objects. An empty array
                            // changes nothing, and pageNumber keeps its old value.
                            if (list.size()>0){
                                for (CommentBean bean : list)
                                    replies.add(new CommentListAdapter.CommentItem(bean));
                                adapter.notifyDataSetChanged();
                                pageNumber = page;
                                // For pages after the first, the toast reports how many replies
                                // that page added, e.g. 10 entries on page 2 shows 10.
                                if (pageNumber>1){
                                    PedoUtils.showToast(TravelCommentDetailActivity.this,
                                            "后面还有"+list.size()+"条评论",
                                            Toast.LENGTH_SHORT);
                                }
                            }
                        }
                        // Runs for every result code, so a failed request does not block later
                        // loads.
                        finishLoading();
                    }
                });
    }

    private void finishLoading(){
        loadingReplies=false;
    }

    /**
     * True while the reply bar is meant to be shown. Row taps flip it directly; everything else
     * goes through setReplyMode.
     */
    boolean replyMode = false;

    /**
     * Swaps the options bar for the reply bar and back. Focus is requested before the keyboard is
     * shown so the keyboard attaches to replyInput.
     */
    private void setReplyMode(boolean toggle){
        replyMode = toggle;
        if (replyMode){
            findViewById(R.id.llCommentOptions).setVisibility(View.GONE);
            findViewById(R.id.llReplyMode).setVisibility(View.VISIBLE);
            replyInput.requestFocus();
            PedoUtils.toggleKeyboard(replyInput,true);
        }
        else{
            PedoUtils.toggleKeyboard(replyInput,false);
            findViewById(R.id.llCommentOptions).setVisibility(View.VISIBLE);
            findViewById(R.id.llReplyMode).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_comment_detail_activity);
        // Registration happens before the null check, so an early finish still relies on onDestroy
        // to unregister.
        EventBus.getDefault().register(this);

        comment = getIntent().getParcelableExtra("comment");
        // Without the comment there is nothing to show, so the screen closes before any view is
        // wired.
        if (comment==null){
            PedoUtils.showToast(this,"评论未找到",Toast.LENGTH_SHORT);
            finish();
            return;
        }
        uploadData = getIntent().getParcelableExtra("uploadDataStruct");
        commentIndex = getIntent().getIntExtra("index",-1);

        // The main comment is the default reply target until a reply row is chosen.
        replyToId = comment.getId();
        inflater = LayoutInflater.from(this);

        //标题;
        TextView icon = (TextView)findViewById(R.id.textViewTitleCommentIcon);
        icon.setTypeface(PedoUtils.getIconTypeface());
        icon.setText(R.string.font_icon_comments);
        View.OnClickListener backClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.imageviewCommentBack).setOnClickListener(new ScaleClickListener(backClickListener));

        //First Item (type 2: header view)
        replies.add(new CommentListAdapter.CommentItem(2,
                createHeaderView()));
        listView = (ListView)findViewById(R.id.lvComment);
        // The adapter receives the upload id and path along with the same replies list, so later
        // list mutations show after notifyDataSetChanged.
        adapter = new CommentListAdapter(TravelCommentDetailActivity.this,uploadData.getId(),
                replies,uploadData.getPath());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes replies directly because the header is a list item, not a
                // ListView header view. The first tap on a reply posts CommentFireReplyEvent,
                // which this activity's subscriber turns into reply mode; the next tap closes it.
                if (replies.get(position).getType()==1){
                    replyMode = !replyMode;
                    if (replyMode){
                        EventBus.getDefault().post(new CommentFireReplyEvent(position, replies.get(position).getComment().getFromUser().getName(),
                                replies.get(position).getComment().getId(),replies.get(position).getComment().getReplyCount()));
                    }
                    else{
                        setReplyMode(false);
                    }
                }else{
                    //Header;
                    setReplyMode(false);
                }
            }
        });

        // Loads the next page only while the user is dragging. The fling state is not handled, so
        // userScrolling keeps the value it had before.
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){
            boolean userScrolling = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch(scrollState){
                    case SCROLL_STATE_IDLE:
                        userScrolling = false;
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        userScrolling = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Triggers when the last row is visible, e.g. firstVisibleItem 5, visibleItemCount
                // 6 and totalItemCount 11; with only the header row, 0+1 equals 1.
                if ((firstVisibleItem+visibleItemCount)==totalItemCount&&totalItemCount>0&&userScrolling){
                    loadReplies(pageNumber+1);
                }
            }
        });

        initViews();
        // Page 1 is requested right after the views are ready; further pages come from the scroll
        // listener.
        loadReplies(1);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onMessageEvent(CommentFireReplyEvent event){
        // Acts only when this class is the top activity, so instances not in front do not open
        // their reply bar.
        if (!PedoUtils.getTopActivityName().equals(TravelCommentDetailActivity.class.getName()))
            return;
        if (!PedoUtils.requireLogin(this)){
            // Points the hint and replyToId at the tapped reply's author and id before opening the
            // bar.
            replyInput.setHint("回复："+event.toNickName);
            replyToId = event.replyTo;
            setReplyMode(true);
        }
    }

    @Subscribe
    public void onMessageEvent(NetworkInvalidEvent event){
        PedoUtils.showToast(TravelCommentDetailActivity.this,
                getResources().getString(R.string.html_no_network),Toast.LENGTH_SHORT);
    }

    @Subscribe
    public void onMessageEvent(DownloadServerErrorEvent event){
        PedoUtils.showToast(TravelCommentDetailActivity.this,"后台错误",Toast.LENGTH_SHORT);
    }

    @Subscribe
    public void onMessageEvent(CommentAfterDelEvent event){
        // event.index is taken as a position in replies. This activity unregisters before posting
        // its own delete event, so this handles events posted elsewhere.
        replies.remove(event.index);
        adapter.notifyDataSetChanged();
        PedoUtils.showToast(TravelCommentDetailActivity.this,"已删除",Toast.LENGTH_SHORT);
    }

    @Subscribe
    public void onMessageEvent(CommentAfterAddEvent event){
        if (event.bean!=null){
            // Only comments with a positive replyId are inserted. A reply to a loaded reply gets a
            // quote suffix: " //@", that reply's author and its text passed through
            // FormatUtils.truncate with 16. A reply to the main comment instead raises its reply
            // count by one and refreshes the counter.
            if (event.bean.getReplyId()>0){
                if (event.bean.getReplyId()!=comment.getId()){
                    CommentBean replyToItem = findReplyById(event.bean.getReplyId());
                    if (replyToItem!=null){
                        event.bean.setComments(event.bean.getComments()+" //@"+
                                replyToItem.getFromUser().getName()+"："+ FormatUtils.truncate(replyToItem.getComments(),16));
                    }
                } else{
                    comment.setReplyCount(comment.getReplyCount()+1);
                    replyCountView.setText(getResources().getString(R.string.font_icon_comment)+" "
                            +comment.getReplyCount());
                }
                CommentListAdapter.CommentItem item = new CommentListAdapter.CommentItem(event.bean);
                // The new reply goes to index 1, just below the header, so newest is first. When
                // only the header exists, add appends to that same position.
                if (replies.size()==1) replies.add(item);else replies.add(1,item);
                adapter.notifyDataSetChanged();
            }
        }
    }

}
