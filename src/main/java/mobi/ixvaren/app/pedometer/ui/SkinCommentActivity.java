/*
 * Shows one theme comment as a list header followed by its paged replies, and lets the user reply,
 * like it or delete it. replies backs the adapter: index 0 holds the header item (type 2) and
 * later entries hold reply items (type 1). Network callbacks mostly post EventBus events, and the
 * @Subscribe methods apply them to the counters and the list. Every open instance is registered,
 * and tapping the reply area opens another instance, so handlers that act on UI check which
 * activity is on top or depend on list indexes. replyToId picks the target of the next posted
 * reply, and loading stops page requests from overlapping.
 */
package mobi.ixvaren.app.pedometer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.AppUserBean;
import mobi.ixvaren.app.pedometer.beans.CommentBean;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.SkinData;
import mobi.ixvaren.app.pedometer.beans.WbJsonObject;
import mobi.ixvaren.app.pedometer.events.CmZanCountEvent;
import mobi.ixvaren.app.pedometer.events.CommentAfterAddEvent;
import mobi.ixvaren.app.pedometer.events.CommentAfterDelEvent;
import mobi.ixvaren.app.pedometer.events.CommentFireReplyEvent;
import mobi.ixvaren.app.pedometer.events.DownloadServerErrorEvent;
import mobi.ixvaren.app.pedometer.events.NetworkInvalidEvent;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.ui.adapters.SkinCommentAdapter;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.JsonUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.ProgressListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SkinCommentActivity extends BaseModeActivity {
    /**
     * The main comment shown in the header; replies loaded here are replies to its id.
     */
    private CommentBean comment;
    private long commentId;
    /**
     * This comment's position in the launching screen's list, sent back with CommentAfterDelEvent;
     * -1 when the launcher gives no index.
     */
    private int index = -1;
    /**
     * Shared with the adapter by reference, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<SkinCommentAdapter.ListItem> replies = new ArrayList<>();
    private LayoutInflater inflater;
    private SkinCommentAdapter adapter;
    private TextView replyCountView,zanCountView, sendButton;
    private ListView listView;
    private EditText inputEditText;
    /**
     * Id the next send replies to: the main comment by default, or a reply chosen through
     * CommentFireReplyEvent.
     */
    private long replyToId = -1;
    private SkinData skinData;
    /**
     * Last page that returned replies; scrolling asks for page + 1.
     */
    private int page = 1;
    /**
     * True while a page request is in flight; cleared by clearLoading whatever the result code.
     */
    private boolean loading = false;

    Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_skin_comment);
        // Registered before the missing-comment check, so even an early finish is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);

        inflater = LayoutInflater.from(this);
        Intent intent = getIntent();
        comment = intent.getParcelableExtra("comment");

        if(comment == null){
            PedoUtils.showToast(this, "评论未找到", Toast.LENGTH_SHORT);
            finish();
            return;
        }

        // skinData must be set before addHeaderView, because the header's theme styling reads it.
        skinData = (SkinData) intent.getParcelableExtra("skinData");
        index = getIntent().getIntExtra("index", -1);

        replyToId = comment.getId();
        commentId = comment.getId();
        // Puts the header at index 0 and starts loading page 1. The adapter is only built
        // afterwards, on the same list.
        addHeaderView();

        View.OnClickListener act=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
        findViewById(R.id.btn_back).
                setOnClickListener(new ScaleClickListener(act));

        TextView iconView = (TextView) findViewById(R.id.page_title);
        iconView.setTypeface(PedoUtils.getIconTypeface());
        iconView.setText(R.string.ev_comment_page);

        listView = (ListView) findViewById(R.id.comment_list_comment);
        adapter = new SkinCommentAdapter(this, skinData.getPackageName(), replies);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                toggleInputBar(false);

                if (replies.get(position).getType() == 1) {
                    EventBus.getDefault().post(new CommentFireReplyEvent(
                            position,
                            replies.get(position).getComment().getFromUser().getName(),
                            replies.get(position).getComment().getId(),
                            replies.get(position).getComment().getReplyCount()));
                }
            }
        });

        // load the next page when a touch scroll reaches the bottom
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set only by touch scrolls and reset on idle. Fling has no case, so the value from
            // the preceding touch scroll carries over.
            boolean isScrolling=false;
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        isScrolling=false;
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        isScrolling=true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last item is visible. Example: first 5, visible 5, total 10.
                // onScroll fires repeatedly, so the loading flag in loadReplies absorbs the
                // repeats.
                if((firstVisibleItem+visibleItemCount)==totalItemCount && totalItemCount > 0) {
                    if(isScrolling) {
                        loadReplies(page + 1);
                    }
                }
            }
        });

        adapter.notifyDataSetChanged();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private View createHeaderView(){
        // Every step below sits in one try. If any lookup throws, the rest is skipped and the
        // partly filled view is still returned as the header.
        View v = inflater.inflate(R.layout.item_theme_comment, null);

        try {
            SimpleDraweeView face = (SimpleDraweeView) v.findViewById(R.id.avatar);
            face.setImageURI(comment.getFromUser().getPhoto());

            TextView userName = (TextView) v.findViewById(R.id.user_name);
            userName.setText(comment.getFromUser().getName());

            ScaleClickListener clk=new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PedoUtils.openUserHome(SkinCommentActivity.this, comment.getFromUser());
                }
            });

            userName.setOnClickListener(clk);
            face.setOnClickListener(clk);

            TextView commentTxtView = (TextView) v.findViewById(R.id.comment);
            commentTxtView.setText(comment.getComments());
            applyThemeStyle(v);

            // time
            TextView timeView = (TextView) v.findViewById(R.id.time);
            timeView.setText(comment.getCreateAt());

            // reply
            TextView replyView = (TextView) v.findViewById(R.id.reply);
            replyView.setTypeface(PedoUtils.getIconTypeface());
            // Opens a new instance of this screen for the same comment without an "index" extra,
            // so that instance reports index -1.
            v.findViewById(R.id.reply_area).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // 将主题信息发送过去。
                    intent.putExtra("skinData", skinData);
                    intent.putExtra("comment", comment);
                    intent.setClass(SkinCommentActivity.this, SkinCommentActivity.class);
                    startActivity(intent);
                }
            });

            TextView deleteButton=(TextView) v.findViewById(R.id.btn_delete);
            // Only the poster gets a working delete button; for everyone else it is hidden.
            if(comment.isPoster()){
                ScaleClickListener clkDel=new ScaleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogVariable dv=new DialogVariable();
                        dv.msgStr="确认删除此评论？";
                        AppUtils.buildDialog(SkinCommentActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // A result code of 1 means deleted, -1 means no network, and any
                                // other value is treated as a server error.
                                PedoUtils.deleteThemeComment(skinData.getPackageName(), comment.getId(),new ProgressListener() {
                                    @Override
                                    public void onProgress(int resultCode, String result) {
                                        if(resultCode==1){
                                            WbJsonObject o=JsonUtils.parse(result);
                                            if(o!=null){
                                                EventBus.getDefault().post(new CmZanCountEvent(
                                                        o.getInt("cm_count",0),
                                                        o.getInt("zan_count",0)
                                                )
                                                );
                                            }
                                            // Unregisters first so this instance does not receive
                                            // its own CommentAfterDelEvent and remove
                                            // entries[index] from its own list. Only the other
                                            // registered screens act on it.
                                            EventBus.getDefault().unregister(SkinCommentActivity.this);
                                            EventBus.getDefault().post(
                                                    new CommentAfterDelEvent(index));
                                            finish();
                                        }else if(resultCode==-1){
                                            EventBus.getDefault().post(new NetworkInvalidEvent());
                                        }else{
                                            EventBus.getDefault().post(new DownloadServerErrorEvent());
                                        }
                                    }
                                });
                            }
                        },null,dv);
                    }
                });
                deleteButton.setOnClickListener(clkDel);
            }else{
                deleteButton.setVisibility(View.GONE);
            }

            // The avatar switch fills as many slots as there are zan users, for sizes 1 to 3.
            // Other sizes fill none, but the count text and click still apply.
            if(comment.getZanCount()>0){
                v.findViewById(R.id.zan_container).setVisibility(View.VISIBLE);
                List<AppUserBean> users=comment.getZanUsers();
                if(users!=null){
                    int sz=users.size();
                    switch (sz) {
                        case 3:
                            SimpleDraweeView avatar1 = (SimpleDraweeView) findViewById(R.id.zan_avatar1);
                            avatar1.setImageURI(users.get(0).getPhoto());

                            SimpleDraweeView avatar2 = (SimpleDraweeView) findViewById(R.id.zan_avatar2);
                            avatar2.setImageURI(users.get(1).getPhoto());

                            SimpleDraweeView avatar3 = (SimpleDraweeView) findViewById(R.id.zan_avatar3);
                            avatar3.setImageURI(users.get(2).getPhoto());
                            break;
                        case 2:
                            SimpleDraweeView avatar1_2=(SimpleDraweeView)findViewById(R.id.zan_avatar1);
                            avatar1_2.setImageURI(users.get(0).getPhoto());

                            SimpleDraweeView avatar2_2=(SimpleDraweeView)findViewById(R.id.zan_avatar2);
                            avatar2_2.setImageURI(users.get(1).getPhoto());
                            break;
                        case 1:
                            SimpleDraweeView avatar1_1=(SimpleDraweeView)findViewById(R.id.zan_avatar1);
                            avatar1_1.setImageURI(users.get(0).getPhoto());
                            break;
                    }
                    TextView atv=(TextView)v.findViewById(R.id.zan_text);
                    atv.setText(comment.getZanCount()+"人赞过 >");
                    View atvear=v.findViewById(R.id.zan_container);
                    atvear.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent();
                            intent.setClass(SkinCommentActivity.this,UserListActivity.class);
                            intent.putExtra("what","theme_comment");
                            // The id is sent as a String, not a long.
                            intent.putExtra("id",""+comment.getId());
                            startActivity(intent);
                        }
                    }));
                }
            }
        }catch(Exception e){

        }

        return v;
    }

    /**
     * Linear search over reply items only, so the header never matches; returns null when the
     * reply is not among the loaded pages.
     */
    private CommentBean findCommentById(long id){
        for(SkinCommentAdapter.ListItem item : replies){
            if(item.getType()==1){
                if(item.getComment().getId()==id){
                    return item.getComment();
                }
            }
        }
        return null;
    }

    /**
     * Adding the header before the first load keeps it at index 0, which scrollToReplies and the
     * insert at index 1 rely on.
     */
    private void addHeaderView(){
        TextView tv=(TextView) findViewById(R.id.title);
        tv.setText("评论详情");
        View headerView = createHeaderView();
        SkinCommentAdapter.ListItem item = new SkinCommentAdapter.ListItem(2, headerView);
        replies.add(item);
        loadReplies(1);
    }

    private void setupViews() {
        findViewById(R.id.btn_add_photo)
                .setVisibility(View.GONE);

        inputEditText = (EditText) findViewById(R.id.content);

        TextView uploadButton = (TextView) findViewById(R.id.upload_btn);
        sendButton = uploadButton;
        uploadButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input sends nothing. On success the box is cleared and the new reply goes
                // out as CommentAfterAddEvent. If the response fails to parse, nothing happens; a
                // non-1 code shows the response text.
                if(inputEditText.getText().length() > 0) {
                    PedoUtils.postThemeComment(inputEditText.getText().toString(),
                            skinData.getPackageName(), replyToId,
                            new ProgressListener() {
                                @Override
                                public void onProgress(int resultCode, String result) {
                                    if(resultCode==1){
                                        WbJsonObject o=JsonUtils.parse(result);
                                        if(o!=null){
                                            inputEditText.setText("");
                                            toggleInputBar(false);
                                            EventBus.getDefault().post(new CmZanCountEvent(
                                                    o.getInt("cm_count",0),
                                                    o.getInt("zan_count",0))
                                            );
                                            EventBus.getDefault().post(new CommentAfterAddEvent(
                                                    CommentBean.fromJson(o.getWbJsonObject("comment").toString()))
                                            );
                                        }
                                    }else{
                                        PedoUtils.showToast(SkinCommentActivity.this, result, Toast.LENGTH_SHORT);
                                    }
                                }
                            });
                }
            }
        }));

        View bkg = findViewById(R.id.mask);
        bkg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleInputBar(false);
            }
        });

        TextView btnReply=(TextView)findViewById(R.id.btn_reply);
        btnReply.setTypeface(PedoUtils.getIconTypeface());
        String reply = getResources().getString(R.string.ev_reply);
        btnReply.setText(reply + " 回复");
        btnReply.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the target to the main comment. requireLogin returning false is the only
                // case that opens the input bar.
                replyToId = comment.getId();
                inputEditText.setHint("回复...");
                if (!PedoUtils.requireLogin(SkinCommentActivity.this)) {
                    toggleInputBar(true);
                }
            }
        }));

        replyCountView = (TextView) findViewById(R.id.btn_cm_count);
        replyCountView.setTypeface(PedoUtils.getIconTypeface());
        replyCountView.setText(getResources().getString(R.string.ev_comment) + " " + comment.getReplyCount());
        replyCountView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToReplies();
            }
        }));
        zanCountView = (TextView) findViewById(R.id.btn_zan_count);
        zanCountView.setTypeface(PedoUtils.getIconTypeface());
        // Shows the like count when it is positive and the text label when it is zero.
        zanCountView.setText(getResources().getString(R.string.ev_heart_outline)
                + " " + (comment.getZanCount()>0?comment.getZanCount():"赞"));
        zanCountView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PedoUtils.requireLogin(SkinCommentActivity.this)) {
                    PedoUtils.likeThemeComment(comment.getId(), new ProgressListener() {
                        @Override
                        public void onProgress(int resultCode, String result) {
                            if(resultCode == 1){
                                WbJsonObject o = JsonUtils.parse(result);
                                if(o != null){
                                    // ret 1 refreshes the count from the server and 0 or -1 show
                                    // toasts; any other ret is ignored. A non-1 resultCode posts
                                    // DownloadServerErrorEvent instead.
                                    switch(o.getInt("ret", -1)){
                                        case 1:
                                            zanCountView.setText(getResources().getString(R.string.ev_heart_outline)
                                                    + " " + o.getInt("zan_count", 0));
                                            break;
                                        case 0:
                                            PedoUtils.showToast(SkinCommentActivity.this, "已经赞过", Toast.LENGTH_SHORT);
                                            break;
                                        case -1:
                                            PedoUtils.showToast(SkinCommentActivity.this, "赞失败", Toast.LENGTH_SHORT);
                                            break;
                                    }
                                }
                            }else{
                                EventBus.getDefault().post(new DownloadServerErrorEvent());
                            }
                        }
                    });
                }
            }
        }));
    }

    // 改变皮肤的部分效果
    private void applyThemeStyle(View v) {
        // Uses the theme's main background color and content color for the header card.
        Drawable rd = PedoUtils.roundedDrawable(10,
                skinData.getMainBgColor(),
                skinData.getContentColor(), 2);

        v.findViewById(R.id.sw_card_bkg).setBackground(rd);

        TextView swName = (TextView) v.findViewById(R.id.sw_name);
        swName.setText("主题：" + skinData.getName());
        swName.setTextColor(skinData.getContentColor());

        TextView author = (TextView) v.findViewById(R.id.author);
        author.setText(skinData.getDesc());
        author.setTextColor(skinData.getRingBgColor());
        author.setVisibility(View.GONE);

        v.findViewById(R.id.star).setVisibility(View.GONE);
        v.findViewById(R.id.ring).setVisibility(View.GONE);
        v.findViewById(R.id.download_count).setVisibility(View.GONE);
        View g = v.findViewById(R.id.sw_gradient);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) g.getLayoutParams();
        // Fixes the gradient strip at 60 dp, converted to pixels for this screen's density.
        lp.height = AppUtils.dpToPx(this, 60);
        g.setLayoutParams(lp);
    }

    /**
     * Appends one page of replies. The URL carries the comment id, the stored "qq_open_id"
     * preference (default "notlogon") and the page number.
     */
    private void loadReplies(final int pageNo) {
        // A second call while one is pending returns at once, so repeated scroll events cause only
        // one request.
        if (loading) return;
        loading = true;
        PedoUtils.getJson(this,
            "http://api.pedometer.example:10080/comment/theme/comment/replies/" +
                    commentId+"/"+ AppUtils.getStringPref("qq_open_id","notlogon")+
                    "/"+pageNo,
            new ProgressListener() {
                @Override
                public void onProgress(int resultCode, String result) {
                    if(resultCode == 1){
                        List<CommentBean> commentBeans = gson.fromJson(result,
                                new TypeToken<List<CommentBean>>(){}.getType());
                        // page advances only when replies came back. Example: page 1 asks for 2
                        // and gets 3, so page becomes 2; getting 0 leaves page at 1, and the next
                        // scroll asks for 2 again.
                        if (commentBeans.size() > 0) {
                            for (CommentBean comment : commentBeans) {
                                replies.add(new SkinCommentAdapter.ListItem(comment));
                            }
                            adapter.notifyDataSetChanged();
                            page = pageNo;
                            if(page>1){
                                PedoUtils.showToast(SkinCommentActivity.this,
                                        "后面还有"+commentBeans.size()+"条评论",
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    }
                    clearLoading();
                }
            });
    }

    private void clearLoading(){
        loading = false;
    }

    // 滚动到有评论的部分
    private void scrollToReplies() {
        // Targets the first reply item. With no replies the fallback is the last index, which is
        // the header alone.
        int position = replies.size() - 1;
        for (int i = 0; i < replies.size(); i++) {

            if (replies.get(i).getType() == 1) {
                position = i;
                break;
            }
        }
        listView.smoothScrollToPosition(position);
    }

    // 切换输入栏
    private void toggleInputBar(boolean show) {
        // Showing swaps the bars, then focuses and raises the keyboard. Hiding drops the keyboard
        // before swapping back.
        if (show) {
            findViewById(R.id.input_bar_default).setVisibility(View.GONE);
            findViewById(R.id.input_bar_input).setVisibility(View.VISIBLE);
            inputEditText.requestFocus();
            PedoUtils.toggleKeyboard(inputEditText, true);
        } else {
            PedoUtils.toggleKeyboard(inputEditText, false);
            findViewById(R.id.input_bar_default).setVisibility(View.VISIBLE);
            findViewById(R.id.input_bar_input).setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onMessageEvent(CmZanCountEvent cmZanCountEvent){
        // Both counters are overwritten with the server totals carried by the event.
        replyCountView.setText(getResources().getString(R.string.ev_comment) + " " + cmZanCountEvent.comment);
        zanCountView.setText(getResources().getString(R.string.ev_heart_outline) + " " + cmZanCountEvent.zan);
    }

    @Subscribe
    public void onMessageEvent(CommentAfterAddEvent event){
        // Only replies with a positive replyId are handled.
        if(event.bean!=null){
            if(event.bean.getReplyId()>0){
                // A reply to another reply gets that reply's author and a shortened quote
                // appended, and bumps that reply's count. A reply to the main comment bumps the
                // header counter instead. The quote is added only if the target reply is loaded.
                if(event.bean.getReplyId() != comment.getId()){
                    CommentBean c=findCommentById(event.bean.getReplyId());
                    if(c!=null){
                        event.bean.setComments(event.bean.getComments() + " //@" +c.getFromUser().getName()+"："+
                                FormatUtils.truncate(c.getComments(), 16));
                        c.setReplyCount(c.getReplyCount() + 1);
                    }
                }else{
                    comment.setReplyCount(comment.getReplyCount() + 1);
                    replyCountView.setText(getResources().getString(R.string.ev_comment) + " " + comment.getReplyCount());
                }
                SkinCommentAdapter.ListItem li=new SkinCommentAdapter.ListItem(event.bean);
                // Inserts directly below the header at index 1, or appends when the header is the
                // only item.
                if(replies.size()==1) {
                    replies.add(li);
                }else{
                    replies.add(1,li);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onMessageEvent(CommentFireReplyEvent event) {
        // Several instances may be registered at once, so only the one on top opens its input bar.
        if (!PedoUtils.getTopActivityName().equals(SkinCommentActivity.class.getName())) {
            return;
        }
        if (!PedoUtils.requireLogin(this)) {
            inputEditText.setHint("回复：" + event.toNickName);
            // The next send goes to this reply's id until the reply button resets it to the main
            // comment.
            replyToId = event.replyTo;
            toggleInputBar(true);
        }
    }

    @Subscribe
    public void onMessageEvent(CommentAfterDelEvent event) {
        // The index names a position in the receiving instance's list; out-of-range values, such
        // as -1, are ignored.
        if(event.index >= 0 && event.index < replies.size()) {
            replies.remove(event.index);
            adapter.notifyDataSetChanged();
            PedoUtils.showToast(this, "已删除", Toast.LENGTH_SHORT);
        }
    }

    @Subscribe
    public void onMessageEvent(NetworkInvalidEvent event) {
        PedoUtils.showToast(this, getResources().getString(R.string.network_inaccessible),Toast.LENGTH_SHORT);
    }

    @Subscribe
    public void onMessageEvent(DownloadServerErrorEvent event) {
        // Shared by the like and delete paths whenever the server answers with an error result.
        PedoUtils.showToast(this, "后台错误", Toast.LENGTH_SHORT);
    }
}
