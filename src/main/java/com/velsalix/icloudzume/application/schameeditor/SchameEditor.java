/*
 * Runs the scheme editor screen: it reads a saved design's item and room JSON from local storage,
 * scales each item from design units to a canvas fitted to the window, and shows a goods gallery
 * filtered by color, style, brand and category. Tapping a gallery item loads that goods' data,
 * either from a local SQLite file or from a downloaded zip. It then builds a list of plain and
 * mirrored images and adds or replaces an image on the canvas, depending on addState. Canvas edits
 * push snapshots onto the layout's history for undo, and saving writes the canvas images back to
 * the JSON file they came from. Fields such as goodsId, currentPosition and goodsFileList carry
 * state between the download callback, the message handler and the button handlers.
 */
package com.velsalix.icloudzume.application.schameeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.AppConstant;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.application.goods.entity.Category;
import com.velsalix.icloudzume.application.goods.model.TypeModel;
import com.velsalix.icloudzume.application.schameeditor.adapter.GalleryAdapter;
import com.velsalix.icloudzume.application.schameeditor.entity.DesignRoom;
import com.velsalix.icloudzume.application.schameeditor.entity.GoodsFile;
import com.velsalix.icloudzume.application.schameeditor.entity.ImageInfo;
import com.velsalix.icloudzume.application.schameeditor.entity.ImmutableImageInfo;
import com.velsalix.icloudzume.application.schameeditor.model.SchameModel;
import com.velsalix.icloudzume.application.schameeditor.view.DrawImageLayout;
import com.velsalix.icloudzume.application.socialcontact.entity.Brand;
import com.velsalix.icloudzume.application.socialcontact.entity.Goods;
import com.velsalix.icloudzume.application.socialcontact.model.ReadWriteStyles;
import com.velsalix.icloudzume.application.socialcontact.server.DownloadFileCallback;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.database.DataCleanManager;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.net.HttpClient;
import com.velsalix.icloudzume.framework.utility.DensityUtil;
import com.velsalix.icloudzume.framework.utility.FileUtils;
import com.velsalix.icloudzume.framework.utility.ImageUtil;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.ProgressDialogHandle;
import com.velsalix.icloudzume.framework.utility.ScreenUtil;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.utility.ZipUtils;
import com.velsalix.icloudzume.framework.widget.AlignLeftGallery;
import com.velsalix.icloudzume.framework.widget.CategoryDialog;
import com.velsalix.icloudzume.framework.widget.CircleImageView;
import com.velsalix.icloudzume.framework.widget.FinalDownLoad;
import com.velsalix.icloudzume.framework.widget.MyImageRequest;
import com.velsalix.icloudzume.framework.widget.SelectPopupWindow;
import com.velsalix.icloudzume.framework.widget.SingleImageRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: SchameEditor是对应的界面文件的java代码。其中对界面上所有的组件的数据绑定、事件触发的处理方法都是在这里实现的。<／p>
 */
public class SchameEditor extends BaseActivity {
    
    private Button btn_color;
    private Button btn_style;
    private Button btn_brand;
    private Button btn_category;
    private AlignLeftGallery gallery_imgs;
    private LinearLayout layout_show_gallery;
    private int mScreenWidth;
    private GalleryAdapter galleryAdapter;
    private SelectPopupWindow menuWindow;
    private String styleName;
    private String colorName;
    /**
     * Empty string means no brand filter. styleName, colorName and categoryId follow the same
     * rule, and every query sends them as they stand.
     */
    private String brandId;
    private String categoryId;
    private String[] colors =AppConstant.COLORS;
    private ArrayList<String> typeList= null;
    private ArrayList<String> colorList=null;
    private ArrayList<String> brandStrList= null;
    private ArrayList<Brand> brandList=null;
    private List<Category> categorysList = null;
    /**
     * Tells itemsOnClick which filter the open popup edits: 0 is color, 1 is style, 2 is brand.
     */
    private int layoutTag = 0;
    /**
     * Last chosen popup row per filter, indexed like layoutTag, with -1 for none. It is handed
     * back to the popup so the previous choice shows as selected when it reopens.
     */
    private int[] selectedPositions={-1,-1,-1,-1};
    /**
     * Next page for getGoodsData. It is reset to 0 on a fresh query and advanced only after a page
     * parses to a non-null list.
     */
    private int pageIndex = 0;
    private int pageSize = 500;
    private List<Goods> goodsAllList = null;
    private List<Goods> goodsList = null;
    private ArrayList<String> goodsUrl=null;
    private FinalBitmap fb;
    private DrawImageLayout layout;
    /**
     * Read from the launching intent. Every local path for this scheme is built from it through
     * getSchameId.
     */
    private String designSchemeId;
    private List<ImageInfo> image_infos;
    private List<DesignRoom> designRoomList;
    private int width;
    private int height;
    private FrameLayout imageLayout;
    private String goodsId;
    private String rotate_angle;
    /**
     * True after the gallery is opened with the show button. The next image built by
     * addOrReplaceGoodsUpdateView is then added as a new canvas item instead of replacing the
     * selected one, and that call clears the flag again.
     */
    private boolean addState=false;
    /**
     * Two entries per goods, plain then mirrored, rebuilt by addOrReplaceGoods and stepped through
     * by currentPosition.
     */
    private List<GoodsFile> goodsFileList;
    private Bitmap replaceBitmap;
    /**
     * Index into goodsFileList of the entry the next draw will use. It is advanced after each draw
     * and wrapped to 0 by the rotate button.
     */
    private int currentPosition=0;
    private String goodsName;
    /**
     * Message codes for handler. The download callback and the already-downloaded path both post
     * these codes instead of touching the canvas directly.
     */
    private final int downloadSuccess = 1;
    private final int downloadError = 2;
    private boolean isSuccess=false;
    public boolean isReplace = true;
    private String currentDesignSchamePath;
    public boolean canMove=false;
    /**
     * Goods whose gallery was last requested by getReplaceGoods. A repeat request for the same id
     * is skipped unless a refresh is forced.
     */
    private String currentGoodsId;

    @Override
    public void doClick(View view) throws ZumeException {
        
    }
    
    @Override
    public void doCreate(Bundle savedInstanceState) throws ZumeException {
        // The layout must be set before init_content, which looks up its views with findViewById.
        setContentView(R.layout.schame_editor_layout);
        exitExceptionHandler();
        fb = FinalBitmap.create(this);
        init_content();
    }
    
    private void init_content() { 
        
        Intent intent = getIntent();
        // Without the extra, designSchemeId stays null. getSchameId then converts it, and the
        // scheme paths are built from that result.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("designSchemeId")) {
            designSchemeId = intent.getStringExtra("designSchemeId");
        }
        
        btn_color = (Button) findViewById(R.id.btn_color);
        btn_category = (Button) findViewById(R.id.btn_category);
        btn_brand = (Button) findViewById(R.id.btn_brand);
        btn_style = (Button) findViewById(R.id.btn_style);
        gallery_imgs = (AlignLeftGallery) findViewById(R.id.gallery_imgs);
        layout_show_gallery = (LinearLayout) findViewById(R.id.layout_show_gallery);
        // Makes the bottom bar's background partly see-through. An alpha of 135 out of 255 is
        // roughly half.
        findViewById(R.id.layout_show_bottom).getBackground().setAlpha(135);
        
        mScreenWidth = DensityUtil.getWindowWidth(this);
        
        // A gallery tap restarts at entry 0 and always asks for replace handling. Whether the
        // image is added or replaced is decided later, by addState.
        gallery_imgs.setOnItemClickListener(new AlignLeftGallery.IOnItemClickListener() {
            
            @Override
            public void onItemClick(int position) {
                currentPosition = 0;
                // position + 1 <= size is the same as position < size, so a stale position after
                // the list has shrunk is ignored.
                if (goodsAllList != null && position + 1 <= goodsAllList.size()) {
                    downLoadSingleGoods(goodsAllList.get(position).goods_id, true);
                }
            }
        });
        
        colorList = new ArrayList<String>();
        for (int i = 0; i < colors.length; i++) {
            colorList.add(colors[i]);
        }
        typeList = TypeModel.getAllType();
        // On a fresh activity image_infos is still null, so the data is read from disk first, and
        // initView runs once parsing succeeds.
        if (image_infos == null || image_infos.size() == 0) {
            initData();
        } else {
            initView();
        }
    }

    private void initData() {
        isSuccess = false;
        // handleData reads and parses both JSON files. isSuccess carries the outcome to updateUI,
        // which builds the canvas only if both parses succeeded.
        new ProgressDialogHandle(SchameEditor.this, true, true) {
            
            @Override
            public void handleData() {
                // Kept in a field because onClick_saveSchame writes the edited items back to this
                // same path.
                currentDesignSchamePath = AppConstant.CASE_FILES_EDIT_PATH + getSchameId() + "/design_room_item.json";
                String designListStr = ReadWriteStyles.ReadTxtFile(currentDesignSchamePath);
                
                String design_room = ReadWriteStyles.ReadTxtFile(AppConstant.CASE_FILES_EDIT_PATH + getSchameId() + "/design_room.json");
                try {
                    image_infos = JSONHelper.parseCollection(designListStr,List.class, ImageInfo.class);
                    designRoomList = JSONHelper.parseCollection(design_room, List.class, DesignRoom.class);
                    isSuccess = true;
                } catch (JSONException e) {
                    isSuccess = false;
                    showToast(getString(R.string.json_error));
                }
            }
            
            @Override
            public String initialContent() {
                return "";
            }
            
            @Override
            public void updateUI() {
                if (isSuccess) {
                    initView();
                } else {
                    showToast(getString(R.string.case_read_fail));
                }
            }
        }.show();
    }

    private void downLoadAllGoods() {
        // Shows a dialog while FinalDownLoad fetches every item's goods; either outcome closes the
        // dialog.
        if (image_infos != null && image_infos.size() > 0) {
            showProgressDialog("");
            new FinalDownLoad(this, image_infos) {
                /**
                 * 有文件下载成功
                 */
                @Override
                public void onSuccess() {
                    dismissDialog();
                }

                /**
                 * 有文件下载失败
                 */
                @Override
                public void onError() {
                    dismissDialog();
                    showToast("download all goods failed");
                }
            };
        }
    }

    private void initView() {
        // Nothing to draw without items, and getGoodsData is also not called then, so the gallery
        // stays empty.
        if (image_infos == null || image_infos.size() <= 0) {
            return;
        }
        showProgressDialog("");
        // MyImageRequest loads the item images. Only its success callback builds the canvas, so
        // layout stays null on failure, and every handler that checks layout then does nothing.
        new MyImageRequest(this,image_infos) {
            @Override
            public void onSuccess(List<ImageInfo> image_infos) {
                dismissDialog();
                if (image_infos != null && image_infos.size() > 0) {
                    width = DensityUtil.getWindowWidth(SchameEditor.this);
                    height = DensityUtil.getWindowHeight(SchameEditor.this);
                    // Fits a box of the fixed aspect ratio AppConstant.screen_ratio inside the
                    // window: if the window is relatively wider, the width is cut down to match
                    // the height; otherwise the height is cut down to match the width.
                    if (width / (height * 1f) > AppConstant.screen_ratio) {
                        width = (int) (height * AppConstant.screen_ratio);
                    } else {
                        height = (int) (width / AppConstant.screen_ratio);
                    }
                    // Stored item geometry is in a 2048 by 1536 design space. These factors map it
                    // to canvas pixels. For example, a width of 1024 gives a widthScale of 0.5.
                    float widthScale = width / 2048f;
                    float heightScale = height / 1536f;
                    // 数据转换计算
                    for (int i = 0; i < image_infos.size(); i++) {
                        ImageInfo info = image_infos.get(i);
                        // Size is scaled and multiplied by the stored zoom. For example, width 200
                        // with widthScale 0.5 and zoom_x 1.5 gives 150.
                        info.width = String.valueOf(Float.valueOf(info.getWidth()) * widthScale * Float.valueOf(info.getZoom_x()));
                        info.height = String.valueOf(Float.valueOf(info.getHeight()) * heightScale * Float.valueOf(info.getZoom_y()));
                        // x is scaled and then moved by half the new width. Continuing the
                        // example, x 400 becomes 400 * 0.5 + 150 / 2 = 275. y is handled the same
                        // way with height.
                        info.x = String.valueOf(Float.valueOf(info.getX()) * widthScale + Float.valueOf(info.width) / 2f);
                        info.y = String.valueOf(Float.valueOf(info.getY()) * heightScale + Float.valueOf(info.height) / 2f);
                        image_infos.set(i,info);
                    }
                    
                    layout = new DrawImageLayout(SchameEditor.this, width, height);
                    // The layout gets the inverse factors so it can map canvas positions back to
                    // design units.
                    layout.setWidthScale(2048f / width);
                    layout.setHeightScale(1536f / height);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,height);
                    layout.setLayoutParams(params);
                    layout.setImages(image_infos);
                    imageLayout = (FrameLayout) findViewById(R.id.draw_image_layout);
                    imageLayout.addView(layout);
                    // The goods gallery is only loaded once the canvas exists, as a first page
                    // with no filters set.
                    getGoodsData(false);
                } 
            }
            
            @Override
            public void onError() {
                dismissDialog();
                showToast(getString(R.string.case_loading_fail));
            }
        };
    }
    
    private String getSchameId() {
        return StringUtil.parseObject2String(designSchemeId);
    }
    
    /**
     * 单件商品下载以及处理方法
     */
    public void downLoadSingleGoods(String goodsId, boolean isReplace) {
        // Moving is turned off until the goods' state has been read, so a goods still downloading
        // cannot be dragged. Nothing is done before initView has made the canvas.
        if (layout == null) {
            return;
        }
        canMove = false;
        this.goodsId = goodsId;
        this.isReplace = isReplace;
        // The goods' SQLite file in the goods DB folder marks it as already unpacked. Only then
        // can its state and gallery be read locally.
        File goods_db_file = new File(AppConstant.GOODS_DB_PATH + goodsId + ".sqlite");
        String goods_directory = AppConstant.CASE_FILES_EDIT_GOODS_PATH + goodsId + "/";
        if (goods_db_file.exists()) {
            canMove = SchameModel.getGoodsState(goodsId);
            layout.setMove(canMove);
            // When isReplace is false, only the move state is refreshed and the canvas is left
            // alone.
            if (isReplace) {
                List<Goods> goods = SchameModel.getGoodsGallery(goodsId);
                addOrReplaceGoods(goods, AppConstant.CASE_FILES_EDIT_GOODSIMG_PATH);
            }
        } else {
            if (ConnectionManager.getInstance().hasNetwork()) {
                File file = new File(goods_directory + goodsId + ".zip");
                // A zip left from an earlier download is unpacked through the same handler path as
                // a fresh download, without fetching it again.
                if (!file.exists()) {
                    showDownLoadGoodsDialog(getString(R.string.download_goods_ing),
                            WebServiceConstant.getSingleGoods("online/downloadSingleGoods", goodsId), goodsId + ".zip",
                            callback, goodsId);
                } else {
                    handler.sendEmptyMessage(downloadSuccess);
                }
            } else {
                showToast(getString(R.string.toast_connection_fail));
            }
        }
    }

    /**
     * Created on the thread that builds the activity, so the canvas work in handleMessage runs
     * there. goodsId is read when the message is handled, so it uses the goods set by the latest
     * downLoadSingleGoods call.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String goods_zip_path = AppConstant.CASE_FILES_EDIT_GOODS_PATH + goodsId + "/";
            switch (msg.what) {
                case downloadSuccess:
                    downloadSuccess(goods_zip_path);
                    break;
                case downloadError:
                    canMove=false;
                    layout.setMove(canMove);
                    // The zip is deleted after a failed download, so the next tap downloads again
                    // instead of taking the zip-exists shortcut.
                    File file = new File(goods_zip_path + goodsId + ".zip");
                    file.delete();
                    showToast(getString(R.string.toast_download_fail));
                    break;

                default:
                    break;
            }
        }
    };
    
    private void downloadSuccess(final String goods_zip_path) {
        new ProgressDialogHandle(this, true, false) {
            @Override
            public void handleData() {
                // The goods' SQLite file is moved into the shared goods DB folder. After that,
                // downLoadSingleGoods takes its local branch for this goods on later taps.
                goodsDbSuccess = FileUtils.moveFile(goods_zip_path + goodsId + ".sqlite", AppConstant.GOODS_DB_PATH);
                canMove = SchameModel.getGoodsState(goodsId);
                layout.setMove(canMove);
                // Every PNG found in the unpacked folder is moved into the shared goods image
                // folder, which addOrReplaceGoods then searches by file name.
                List<String> listFile = FileUtils.queryPngImagePath(goods_zip_path);
                for (int i = 0; i < listFile.size(); i++) {
                    FileUtils.moveFile(listFile.get(i), AppConstant.CASE_FILES_EDIT_GOODSIMG_PATH);
                }
            }
            
            @Override
            public String initialContent() {
                return "";
            }
            
            @Override
            public void updateUI() {
                // The canvas is only changed when the database file moved and the caller asked for
                // replace handling.
                if (goodsDbSuccess && isReplace) {
                    List<Goods> goods = SchameModel.getGoodsGallery(goodsId);
                    addOrReplaceGoods(goods, AppConstant.CASE_FILES_EDIT_GOODSIMG_PATH);
                }
                // Clears the unpacked product folder once its files have been moved out.
                DataCleanManager.cleanCustomFile(goods_zip_path + "product/");
            }
        }.show();
    }
    
    /**
     * Set in handleData and read in updateUI of downloadSuccess.
     */
    boolean goodsDbSuccess = false;

    /**
     * Passed to showDownLoadGoodsDialog. Both outcomes are turned into handler messages, so all
     * follow-up work goes through handleMessage.
     */
    DownloadFileCallback callback = new DownloadFileCallback() {
        @Override
        public void downloadSuccess(Object obj) {
            handler.sendEmptyMessage(downloadSuccess);
        }

        @Override
        public void downloadError(Exception e, String msg) {
            handler.sendEmptyMessage(downloadError);
        }
    };

    private void addOrReplaceGoods(List<Goods> goods_list, String path) {
        // Rebuilds goodsFileList from scratch for the given goods. Each goods is matched to a
        // local PNG when its design_thumb contains the file's name; the first match wins. For
        // example, "x/sofa_1.png" matches a file named sofa_1.png.
        findViewById(R.id.layout_operation_goods).setVisibility(View.VISIBLE);
        goodsFileList = goodsFileList == null ? new ArrayList<GoodsFile>() : goodsFileList;
        goodsFileList.clear();
        List<String> listFile = FileUtils.queryPngImagePath(path);
        for (Goods goods : goods_list) {
            boolean hasGoods = false;
            for (int i = 0; i < listFile.size(); i++) {
                File file = new File(listFile.get(i));
                if (StringUtil.parseObject2String(goods.design_thumb).contains(file.getName())) {
                    addGoodsToList(file, goods, true);
                    hasGoods = true;
                    break;
                }
            }
            // Goods with no local file still get both entries, with no bitmap. addOrReplaceGoods
            // then fetches that image by URL when the entry is reached.
            if (!hasGoods) {
                addGoodsToList(null, goods, false);
            }
        }
        // Draws the entry at currentPosition, which callers have usually reset to 0.
        addOrReplaceGoods();
    }
    
    /**
     * Each goods gets two entries: the plain image, and a copy flagged isMirrored that is
     * mirrored on the Y axis when drawn. A list of n goods therefore holds 2n entries, and the
     * rotate button walks through them in that order.
     */
    private void addGoodsToList(File file, Goods goods, boolean hasFile) {
        GoodsFile goodsFile = new GoodsFile();
        if (hasFile) {
            // The file is decoded separately for each entry, so the plain and mirrored entries do
            // not share one Bitmap object.
            goodsFile.goodsBitmap = FileUtils.getBitmapFromFile(file, 1, 1);
        }
        goodsFile.filePath = goods.design_thumb;
        goodsFile.angle = goods.angle;
        goodsFile.goodsId = goods.goods_id;
        goodsFileList.add(goodsFile);
        
        GoodsFile goodsFile1 = new GoodsFile();
        if (hasFile) {
            goodsFile1.goodsBitmap = FileUtils.getBitmapFromFile(file, 1, 1);
        }
        goodsFile1.filePath = goods.design_thumb;
        goodsFile1.angle = goods.angle;
        goodsFile1.goodsId = goods.goods_id;
        goodsFile1.isMirrored = true;
        goodsFileList.add(goodsFile1);
    }
    
    
    private void addOrReplaceGoods() {
        // An index past the end leaves replaceBitmap null and starts no request.
        // addOrReplaceGoodsUpdateView then returns without drawing.
        if (goodsFileList.size() > currentPosition) {
            replaceBitmap = goodsFileList.get(currentPosition).goodsBitmap;
        } else {
            replaceBitmap = null;
        }
        if (replaceBitmap == null && goodsFileList.size() > currentPosition) {
            // Entries with no local bitmap are fetched from the image host by their design_thumb
            // path. Drawing continues in the callback, so currentPosition only moves once the
            // image arrives.
            new SingleImageRequest(this, "http://images.shop.example/" + goodsFileList.get(currentPosition).filePath) {
                @Override
                public void onSuccess(Bitmap bitmap, CircleImageView circleImageView) {
                    replaceBitmap = bitmap;
                    addOrReplaceGoodsUpdateView();
                }
                
                @Override
                public void onError() {
                    showToast(getString(R.string.toast_download_fail));
                }
            };
        } else {
            addOrReplaceGoodsUpdateView();
        }
    }
    
    private void addOrReplaceGoodsUpdateView() {
        // This guard also covers the request callback: currentPosition may have changed, or the
        // list may have been rebuilt, while the image was loading.
        if (replaceBitmap == null || goodsFileList.size() <= currentPosition) {
            return;
        }
        ImageInfo imageInfo = new ImageInfo();
        GoodsFile goodsFile = goodsFileList.get(currentPosition);
        imageInfo.id = goodsFile.goodsId;
        imageInfo.goods_id = goodsFile.goodsId;
        // Mirrored entries are flipped on the Y axis here, at draw time. The stored bitmap stays
        // unflipped.
        imageInfo.bit = goodsFile.isMirrored ? ImageUtil.symmetricYImage(replaceBitmap)
                : replaceBitmap;
        imageInfo.goods_pic_url =  goodsFile.filePath;
        if (addState) {
            addState = false;
            // A newly added goods starts at a third of its bitmap size at the default position,
            // unzoomed and unrotated. For example, a 600 by 450 bitmap becomes "200" by "150".
            imageInfo.width = String.valueOf(replaceBitmap.getWidth()/3);
            imageInfo.height = String.valueOf(replaceBitmap.getHeight()/3);
            imageInfo.x = AppConstant.IMAGEINFO_X;
            imageInfo.y = AppConstant.IMAGEINFO_Y;
            imageInfo.zoom_x = "1";
            imageInfo.zoom_y = "1";
            imageInfo.rotate = "0";
            imageInfo.rotate_angle = "0";
            // Only the first draw after the show button adds an item, because addState is cleared.
            // Later draws, for example from the rotate button, replace that item.
            layout.setCurrentIndex();
            layout.addImage(imageInfo,true);
        } else {
            imageInfo.rotate = "0";
            imageInfo.rotate_angle = "0";
            // A replacement keeps the canvas item's slot but resets its rotation and records
            // whether the mirrored copy is shown.
            imageInfo.is_mirror = goodsFile.isMirrored ? "1" : "0";
            layout.replaceImage(imageInfo);
        }
        // Each add or replace becomes one undo step.
        layout.addHistoryStack(false);
        // Advancing means the next call draws the next entry. With 2 goods, the 4 entries are
        // shown in order 0, 1, 2, 3.
        currentPosition++;
    }
    
    /**
     * 获取品牌 
     */
    private void getOnlineBrand() {
        // Brands are fetched again on every press of the brand button; nothing is cached.
        if (ConnectionManager.getInstance().hasNetwork()) {
            showProgressDialog("");
            final AjaxParams params = new AjaxParams();
            params.put("isAddState", "false");
            params.put("mark", "onlineBrands");
            FinalHttp fh = new FinalHttp();
            fh.post(WebServiceConstant.getWebServiceStr(false, "online/getOnlineCategoryAndBrand"), params, new AjaxCallBack<String>() {
                
                @Override
                public void onSuccess(String result) {
                    dismissDialog();
                    
                    
                    brandStrList = brandStrList == null ? new ArrayList<String>() : brandStrList;
                    brandStrList.clear();
                    try {
                        JSONObject obj = new JSONObject(result);
                        Map mapBrand = JSONHelper.parseObject(result, HashMap.class);
                        // The "brands" value of the response is parsed on its own into Brand
                        // objects.
                        brandList = (ArrayList<Brand>) JSONHelper.parseCollection(mapBrand.get("brands").toString(),List.class,Brand.class);
                        if (brandList != null) {
                            // "全部" is put at index 0, so popup rows and brandList indices line up.
                            // Choosing that row clears the brand filter in itemsOnClick.
                            brandList.add(0, new Brand("全部"));
                            for (int i = 0; i < brandList.size(); i++) {
                                brandStrList.add(brandList.get(i).name);
                            }
                            // The popup is only shown when brands were parsed, with the last brand
                            // choice selected.
                            showSelectPopupWindow(brandStrList,selectedPositions[2]);
                        }
                        // Any non-empty "msg" from the server is shown as a toast, whatever the
                        // brand data held.
                        if (!StringUtil.parseJson2String(obj, "msg").equals("")) {
                            showToast(StringUtil.parseJson2String(obj, "msg"));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        showToast(getString(R.string.json_error));
                    }
                }
                
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    showToast(StringUtil.isEmptyString(strMsg) ?
                            getString(R.string.toast_connection_fail) : strMsg);
                    dismissDialog();
                }
                
            });
        } else {
            showToast(getString(R.string.toast_connection_fail));
        }
    }
  
    /**
     * @param isLoadMore
     * 按条件加载商品
     */
    private void getGoodsData(final boolean isLoadMore) {
        if (ConnectionManager.getInstance().hasNetwork()) {
            // A fresh query restarts at page 0 and, on success, clears the list. A load-more query
            // keeps the list and appends to it.
            if (!isLoadMore) {
                pageIndex = 0;
            }
            final AjaxParams params = new AjaxParams();
            // The search text is trimmed, and each filter is sent as a string even when empty, so
            // the server sees every key.
            params.put("goodsName", StringUtil.parseObject2String(goodsName).trim());
            params.put("styleName", StringUtil.parseObject2String(styleName));
            params.put("colorName", StringUtil.parseObject2String(colorName));
            params.put("categoryId",  StringUtil.parseObject2String(categoryId));
            params.put("brandId", StringUtil.parseObject2String(brandId));
            params.put("pageIndex", StringUtil.parseObject2String(pageIndex));
            params.put("pageSize", StringUtil.parseObject2String(pageSize));
            params.put("isControllerIsShowGallery", "true");
            params.put("isAdd", "true");
            FinalHttp fh = new FinalHttp();
           
            fh.post(WebServiceConstant.getWebServiceStr(false, "online/queryOfflineGoodsBy"), params, new AjaxCallBack<String>() {
                
                @Override
                public void onSuccess(String result) {
                    dismissDialog();
                    try {
                        goodsAllList = goodsAllList == null ? new ArrayList<Goods>() : goodsAllList;
                        if (!isLoadMore) {
                            goodsAllList.clear();
                        }
                        goodsList = goodsList != null ? null : goodsList;
                        // The response body is parsed directly as a JSON array of goods.
                        goodsList = JSONHelper.parseCollection(StringUtil.parseObject2String(result), List.class, Goods.class);
                        if (goodsList != null) {
                            // Only a parsed page moves pageIndex forward, so a failed page is
                            // asked for again on the next load-more.
                            pageIndex++;
                            goodsAllList.addAll(goodsList);
                            goodsUrl = goodsUrl == null ? new ArrayList<String>() : goodsUrl;
                            goodsUrl.clear();
                            // The gallery URLs are rebuilt from the whole accumulated list, not
                            // just the new page, because the adapter gets the complete list.
                            for (int i = 0; i < goodsAllList.size(); i++) {
                                goodsUrl.add(goodsAllList.get(i).goods_img);
                            }
                            refreshAdapter();
                        } else {
                            // A response that does not parse to a list still empties the URL list
                            // and refreshes, so the gallery shows nothing.
                            goodsUrl = goodsUrl == null ? new ArrayList<String>() : goodsUrl;
                            goodsUrl.clear();
                            refreshAdapter();
                        }
    
                    } catch (JSONException e) {
                        showToast(getString(R.string.json_error));
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    showToast(StringUtil.isEmptyString(strMsg) ?
                            getString(R.string.toast_connection_fail) : strMsg);
                    dismissDialog();
                }
                
            });
        } else {
            showToast(getString(R.string.toast_connection_fail));
        }
    }
    
    /**
     * @param goodsId 商品ID
     * @param rotate_angle 商品的角度
     * @param refresh  是否刷新Gallery
     * @param addFilter 是否不通过过滤
     */
    public void getReplaceGoods(final String goodsId, final String rotate_angle, boolean refresh, boolean addFilter) {
        // These resets happen before the early return below, so even a skipped request leaves
        // currentPosition at 0 and goodsFileList null. The next rotate press then goes through
        // downLoadSingleGoods.
        addState = false;
        goodsFileList = null;
        currentPosition = 0;
        this.goodsId = goodsId;
        this.rotate_angle = rotate_angle;
        
        // A repeat request for the currently shown goods is skipped. Filter changes pass true for
        // refresh and addFilter to force a new query.
        if (!addFilter && !refresh && StringUtil.parseObject2String(goodsId).equals(StringUtil.parseObject2String(currentGoodsId))) {
            return;
        } else {
            currentGoodsId = goodsId;
        }
        
        showBottomLayout();
        if (ConnectionManager.getInstance().hasNetwork()) {
            showProgress(true);
            final AjaxParams params = new AjaxParams();
            String angle;
            // The canvas angle, taken in absolute value, is snapped to the server's 45-degree
            // steps. The bands start at pi/8 and are pi/4 wide. For example, "-1.5" becomes 1.5,
            // which lies in [1.1780972, 1.9634955) and is sent as "90". Values of pi or more, and
            // empty input, send "0".
            if (!StringUtil.isEmptyString(rotate_angle)) {
                float rotateAngle = Float.valueOf(rotate_angle);
                rotateAngle = Math.abs(rotateAngle);
                if (rotateAngle >= 0 && rotateAngle < Math.PI / 8) {
                    angle = "0";
                } else if (rotateAngle >= 0.3926991f && rotateAngle < 1.1780972f) {
                    angle = "45";
                } else if (rotateAngle >= 1.1780972f && rotateAngle < 1.9634955f) {
                    angle = "90";
                } else if (rotateAngle >= 1.9634955f && rotateAngle < 2.7488937f) {
                    angle = "135";
                } else if (rotateAngle >= 2.7488937f && rotateAngle < 3.1415927f) {
                    angle = "180";
                } else {
                    angle = "0";
                }
            } else {
                angle = "0";
            }
            
            
            params.put("goodsId", StringUtil.parseObject2String(goodsId));
            params.put("styleName", StringUtil.parseObject2String(styleName));
            params.put("colorName", StringUtil.parseObject2String(colorName));
            params.put("categoryId",  StringUtil.parseObject2String(categoryId));
            params.put("brandId", StringUtil.parseObject2String(brandId));
            params.put("angle", angle);
            // The group is looked up locally from the goods' category, so similar goods are asked
            // for at the same angle.
            params.put("groupId", StringUtil.parseObject2String(SchameModel.getGroupId(SchameModel.getCatId(goodsId))));
            params.put("isControllerIsShowGallery", "true");
            FinalHttp fh = new FinalHttp();

            fh.post(WebServiceConstant.getWebServiceStr(false, "online/queryEqualAngleGallery"), params, new AjaxCallBack<String>() {
            
                @Override
                public void onSuccess(String result) {
                    // The progress bar is hidden by parseRefreshAdapter's updateUI on success, and
                    // by onFailure otherwise.
                    parseRefreshAdapter(result);
                }
                
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    showToast(StringUtil.isEmptyString(strMsg) ?
                            getString(R.string.toast_connection_fail) : strMsg);
                    showProgress(false);
                }
                
            });
        } else {
            showToast(getString(R.string.toast_connection_fail));
        }
    }
    
    private void showProgress(boolean isShow) {
        findViewById(R.id.progress_load_ing).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Set by handleData of parseRefreshAdapter when a non-empty result was processed; updateUI
     * reads it to decide on refreshing the gallery.
     */
    boolean refreshAdapter = false;
    private void parseRefreshAdapter(final String result) {
        new ProgressDialogHandle(this, true, false) {
            @Override
            public void handleData() {
                try {
                    goodsAllList = goodsAllList == null ? new ArrayList<Goods>() : goodsAllList;
                    // Unlike getGoodsData, this always replaces the list; the angle gallery has no
                    // paging.
                    goodsAllList.clear();
                    goodsList = goodsList != null ? null : goodsList;
                    if (!StringUtil.isEmptyString(result)) {
                        goodsList = JSONHelper.parseCollection(StringUtil.parseObject2String(result), List.class, Goods.class);
                        if (goodsList != null) {
                            goodsAllList.addAll(goodsList);
                            goodsUrl = goodsUrl == null ? new ArrayList<String>() : goodsUrl;
                            goodsUrl.clear();
                            for (int i = 0; i < goodsAllList.size(); i++) {
                                String design_thumb = goodsAllList.get(i).design_thumb;
                                // For these results the gallery shows the design thumbnail:
                                // design_thumb is copied into goods_img and used as the URL.
                                goodsAllList.get(i).goods_img = design_thumb;
                                goodsUrl.add(design_thumb);
                            }
                        } else {
                            goodsUrl = goodsUrl == null ? new ArrayList<String>() : goodsUrl;
                            goodsUrl.clear();
                        }
                        refreshAdapter = true;
                    }
                 } catch (JSONException e) {
                     showToast(getString(R.string.json_error));
                     e.printStackTrace();
                 } 
            }
            
            @Override
            public String initialContent() {
                return "";
            }
            
            @Override
            public void updateUI() {
                showProgress(false);
                if (refreshAdapter) {
                    refreshAdapter();
                }
            }
        }.show();
    }
    
    public void onClick_comeBack(View view) {
        finish();
    }
    
    /**
     * 清空过滤条件的方法
     * @param view
     */
    public void onClick_clearConditions(View view) {
        // All four filters are reset and the button labels go back to their defaults. The list is
        // then reloaded in whichever mode is active: the filtered list in add mode, or the angle
        // gallery of the current goods otherwise.
        categoryId = "";
        brandId = "";
        styleName = "";
        colorName="";
        btn_color.setText("颜色");
        btn_category.setText("分类");
        btn_brand.setText("品牌");
        btn_style.setText("风格");
        if (addState) {
            getGoodsData(false);
        } else {
            getReplaceGoods(goodsId, rotate_angle, true,true);
        }
    }
    
    /**
     * 通过分类来筛选图片
     * @param view
     */
    public void onClick_category(View view) {
        
        // The category tree is fetched once and reused on later presses.
        if (categorysList == null || categorysList.size() == 0) {
            getCategoryData();
        } else {
            showCategoryList();
        }
    }
    
    private void getCategoryData() {
        if (ConnectionManager.getInstance().hasNetwork()) {
            showProgressDialog("");
            final AjaxParams params = new AjaxParams();
            params.put("isAddState", "false");
            params.put("mark", "onlineCategory");
            FinalHttp fh = new FinalHttp();
            
            fh.post(WebServiceConstant.getWebServiceStr(false, "online/getOnlineCategoryAndBrand"), params, new AjaxCallBack<String>() {
                
                @Override
                public void onSuccess(String result) {
                    dismissDialog();
                    try {
                        JSONObject obj = new JSONObject(result);

                        Map mapCategory = JSONHelper.parseObject(result, HashMap.class);
                        // The "categorys" value of the response is parsed on its own into the
                        // top-level categories.
                        categorysList = JSONHelper.parseCollection(mapCategory.get("categorys").toString(),List.class,Category.class);
                        showCategoryList();
                        if (!StringUtil.parseJson2String(obj, "msg").equals("")) {
                            showToast(StringUtil.parseJson2String(obj, "msg"));
                        }
                    } catch (JSONException e1) {
                        showToast(getString(R.string.json_error));
                        e1.printStackTrace();
                    }
                }
                
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
                    dismissDialog();
                }
                
            });
            
        } else {
            showToast(getString(R.string.toast_connection_fail));
        }
        
    }
    
    private void showCategoryList() {
        if (categorysList == null || categorysList.size() <= 0) {
            return;
        }
        // Each category's list field holds a nested JSON string. It is parsed into categorysList
        // for the dialog's children, and a child string that fails to parse is skipped.
        for (int i = 0; i < categorysList.size(); i++) {
            Category category = categorysList.get(i);
            if ( !StringUtil.isEmptyString(category.list)) {
                try {
                    List<Category> list = JSONHelper.parseCollection(category.list, List.class, Category.class);
                    if (list != null && list.size() > 0) {
                        categorysList.get(i).categorysList = list;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
        }
        // A new dialog is built each time. The field is kept so childClickListener can close it.
        categoryDialog = new CategoryDialog(this, childClickListener, categorysList);
        categoryDialog.show();
    }
    
    private CategoryDialog categoryDialog;
    
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The child category is looked up by group and child position in the parsed tree.
            Category category = categorysList.get(groupPosition).categorysList.get(childPosition);
            categoryId = category.cat_id;
            btn_category.setText(StringUtil.parseObject2String(category.cat_name));
            // An empty cat_id means the "all" entry, so the button label returns to its default.
            if (categoryId.equals("")) {
                categoryId = "";
                btn_category.setText("分类");
            }
            categoryDialog.cancel();
            if (addState) {
                getGoodsData(false);
            } else {
                getReplaceGoods(goodsId,rotate_angle,true,true);
            }
            // Returning false leaves further handling of the click to the list view.
            return false;
        }
    };
    
    /**
     * 通过品牌筛选的方法
     * @param view
     */
    public void onClick_brand(View view) {
        // layoutTag must be set before the popup opens; itemsOnClick reads it to know which filter
        // a row sets.
        layoutTag = 2;
        getOnlineBrand();
    }
    
    /**
     * 通过风格筛选产品的方法
     * @param view
     */
    public void onClick_style(View view) {
        layoutTag = 1;
        showSelectPopupWindow(typeList, selectedPositions[1]);
    }
    
    public void onClick_color(View view) {
        layoutTag = 0;
        showSelectPopupWindow(colorList, selectedPositions[0]);
        
    }

    public void onClick_showOrHide(View view) {
        // Hiding the gallery also hides the operation bar and forgets currentGoodsId, so the next
        // getReplaceGoods for the same goods is not skipped. Showing the gallery switches to add
        // mode.
        if (layout_show_gallery != null && layout_show_gallery.isShown()) {
            layout_show_gallery.setVisibility(View.GONE);
            findViewById(R.id.layout_operation_goods).setVisibility(View.GONE);
            currentGoodsId="";
        } else {
            layout_show_gallery.setVisibility(View.VISIBLE);
            addState = true;
        }
    }
    
    private void showBottomLayout() {
        // Used when an angle gallery is requested, so the gallery and the goods controls are both
        // visible.
        layout_show_gallery.setVisibility(View.VISIBLE);
        findViewById(R.id.layout_operation_goods).setVisibility(View.VISIBLE);
    }
    
    /**
     * 清除按钮
     * @param view
     */
    public void onClick_delete(View view) {
        if (layout == null) {
            return;
        }
        // The deletion is recorded as an undo step.
        layout.deleteImage(true);
        layout.addHistoryStack(false);
    }
    
    /**
     * 水平翻转旋转操作
     * @param view
     */
    public void onClick_roration(View view) {
        // With no entries yet, the current goods is loaded first, and that load draws entry 0.
        // With 4 entries, later presses show entries 1, 2 and 3. After entry 3 currentPosition
        // reaches 4, equal to the size, so it is reset to 0. The next press shows entry 0 again.
        if (goodsFileList == null || goodsFileList.size() == 0) {
            addState = false;
            downLoadSingleGoods(goodsId, true);
        } else  if (currentPosition < goodsFileList.size()) {
            addState = false;
            if (goodsFileList != null) {
                addOrReplaceGoods();
            }
            if (currentPosition == goodsFileList.size()) {
                currentPosition = 0;
            }
            
        } else if (currentPosition == goodsFileList.size()) {
            currentPosition = 0;
            addState = false;
            if (goodsFileList != null) {
                addOrReplaceGoods();
            }
        }
    }
    
    /**
     * 将选中的某张图片向上移动一个图层
     * @param view
     */
    public void onClick_upperStory(View view) {
        if (layout == null) {
            return;
        }
        // A layer move is recorded as an undo step, like other canvas changes.
        layout.goUpperStory();
        layout.addHistoryStack(false);
    }
    
    /**
     * 将选中的某张图片向下移动一个图层
     * @param view
     */
    public void onClick_downStory(View view) {
        if (layout == null) {
            return;
        }
        layout.goDownStory();
        layout.addHistoryStack(false);
    }
    
    public void onClick_revoke(View view) {
        // The top of historyStack is always the current state, so at least two entries are needed
        // before there is anything to go back to. With no canvas there is nothing to undo.
        if (layout == null || layout.historyStack.size() < 2) {
            return;
        }
        // 移除最后一个（即当前页面的历史信息）
        layout.historyStack.pop();
        // 撤销
        List<ImmutableImageInfo> immutableHistory = layout.historyStack.peek();
        // The canvas is emptied before the previous snapshot is redrawn, so no views from the
        // undone state remain.
        layout.removeAllViews();
        layout.invalidate();
        // Each snapshot entry is copied field by field into a new ImageInfo, which restoreImages
        // takes. The snapshot now on top stays on the stack as the current state for the next
        // undo.
        List<ImageInfo> history = new ArrayList<ImageInfo>();
        for (int i = 0; i < immutableHistory.size(); i++) {
            ImageInfo info = new ImageInfo();
            ImmutableImageInfo immutableImageInfo = immutableHistory.get(i);
            info.is_cutable = immutableImageInfo.is_cutable;
            info.rotate_angle = immutableImageInfo.rotate_angle;
            info.rotate = immutableImageInfo.rotate;
            info.img_id = immutableImageInfo.img_id;
            info.zoom = immutableImageInfo.zoom;
            info.create_by = immutableImageInfo.create_by;
            info.is_mirror = immutableImageInfo.is_mirror;
            info.type = immutableImageInfo.type;
            info.update_by = immutableImageInfo.update_by;
            info.id = immutableImageInfo.id;
            info.zoom_y = immutableImageInfo.zoom_y;
            info.brightness = immutableImageInfo.brightness;
            info.zoom_x = immutableImageInfo.zoom_x;
            info.design_room_id = immutableImageInfo.design_room_id;
            info.goods_pic_url = immutableImageInfo.goods_pic_url;
            info.goods_bigpic_url = immutableImageInfo.goods_bigpic_url;
            info.mask_id = immutableImageInfo.mask_id;
            info.width = immutableImageInfo.width;
            info.height = immutableImageInfo.height;
            info.design_scheme_id = immutableImageInfo.design_scheme_id;
            info.update_time = immutableImageInfo.update_time;
            info.goods_id = immutableImageInfo.goods_id;
            info.seq = immutableImageInfo.seq;
            info.create_time = immutableImageInfo.create_time;
            info.z = immutableImageInfo.z;
            info.skew = immutableImageInfo.skew;
            info.x = immutableImageInfo.x;
            info.y = immutableImageInfo.y;
            info.bit = immutableImageInfo.bit;
            history.add(info);
        }
        layout.restoreImages(history);
    }

    // 保存按钮，可以对案例首页进行更新
    public void onClick_savePic(View view) {
        // The controls and the selection frame are hidden so the screenshot shows only the design;
        // both are shown again afterwards.
        findViewById(R.id.control_layout).setVisibility(View.GONE);
        if (layout != null) {
            layout.setFrameVisible(false);
            if (designRoomList != null && designRoomList.size() > 0) {
                // The image name is the fourth "/"-separated part of the first room's web_picture.
                // For example, "a/b/c/room.jpg" gives "room.jpg".
                String web_picture = designRoomList.get(0).getWeb_picture().split("/")[3];
                // The screenshot is written into this scheme's edit folder using the fitted canvas
                // width.
                ScreenUtil.shoot(this, AppConstant.CASE_FILES_EDIT_PATH + getSchameId(), width, web_picture);
            }
            findViewById(R.id.control_layout).setVisibility(View.VISIBLE);
            showToast(getString(R.string.casepic_save_success));
            layout.setFrameVisible(true);
        }
    }
    
    private boolean isSaved = false;
    public void onClick_saveSchame(View view) {
        if (layout == null) {
            return;
        }
        List<ImageInfo> childList = layout.getChildImages();
        // Every save writes the current images: the old JSON file is deleted first, and then they
        // are written over the same path that initData read. isSaved records that one was written.
        if (childList != null) {
            // The images are serialised to JSON before the old file is removed.
            String childItems = JSONHelper.toJSON(childList);
            File file = new File(currentDesignSchamePath);
            if (file.exists()) {
                file.delete();
            }
            ReadWriteStyles.writeTxtToFile(childItems, currentDesignSchamePath);
            isSaved = true;
        }
    }
    
    private void uploadSchameFile() {
        if (ConnectionManager.getInstance().hasNetwork()) {
            isSuccess = false;
            new ProgressDialogHandle(SchameEditor.this, true, true) {
                @Override
                public void handleData() {
                    // Every plain file in the scheme folder whose name does not contain
                    // "house_model" is collected. Subfolders are skipped.
                    String design_scheme_path = AppConstant.CASE_FILES_EDIT_PATH + getSchameId();
                    Collection<File> resFileList = new ArrayList<File>();
                    File[] files = new File(design_scheme_path + "/").listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (files[i] != null && files[i].isFile()) {
                            if (!files[i].getName().contains("house_model")) {
                                resFileList.add(files[i]);
                            }
                        }   
                    }
                    
                    try {
                        // The zip is written into the same folder, named after the scheme id, and
                        // is then uploaded. isSuccess reflects only the upload result.
                        ZipUtils.zipFiles(resFileList, new File(design_scheme_path + "/" + getSchameId() + ".zip"));
                    } catch (IOException e) {
                        showToast(getString(R.string.zip_file_error));
                    }
                    File file = new File(design_scheme_path + "/" + getSchameId() + ".zip");
                    isSuccess = HttpClient.uploadFile(file, "ipad/uploadScheme");
                }
                
                @Override
                public String initialContent() {
                    return getString(R.string.update_user_icon);
                }
                
                @Override
                public void updateUI() {
                    // On a successful upload the editor closes; otherwise it stays open with a
                    // failure toast.
                    if (isSuccess) {
                        showToast(getString(R.string.case_save_success));
                        finish();
                    } else {
                        showToast(getString(R.string.common_process_data_fail));
                    }
                }
            }.show();
            
        } else {
            showToast(getString(R.string.toast_connection_fail));
        }
    }
    
    /**
     * 获取当前横屏状态下，选中商品的一个详情信息
     * @param view
     */
    public void onClick_goodsDetails(View view) {
        if (layout == null) {
            return;
        }
        // Opens details for the goods currently selected on the canvas and marks the screen as
        // landscape.
        Intent intent = new Intent(this, SchameEditorGoodsDetails.class);
        intent.putExtra("goods_id", layout.getGoodsId());
        intent.putExtra("orientation_landscape", true);
        startActivity(intent);
    }
    
    /**
     * 弹框的点击事件
     */
    private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
            // The row is highlighted in the still-open popup before the filter is applied.
            menuWindow.setSelectedPostition(position);
           
            switch (layoutTag) {
                case 0:
                    // The color comes from the colors array, which colorList was copied from, so
                    // popup rows match the same indices.
                    colorName = StringUtil.parseObject2String(colors[position]);
                    btn_color.setText(colorName);
                    // Choosing "全部" clears the filter and puts the default label back. Style and
                    // brand do the same below.
                    if (colorName.equals("全部")) {
                        colorName = "";
                        btn_color.setText("颜色");
                    }
                    selectedPositions[0] = position;
                    break;
                case 1:
                    styleName = StringUtil.parseObject2String(typeList.get(position));
                    btn_style.setText(styleName);
                    if (styleName.equals("全部")) {
                        styleName = "";
                        btn_style.setText("风格");
                    }
                    selectedPositions[1] = position;
                    break;
                case 2:
                    brandId = StringUtil.parseObject2String(brandList.get(position).id);
                    btn_brand.setText(StringUtil.parseObject2String(brandList.get(position).name));
                    
                    if (StringUtil.parseObject2String(brandList.get(position).name).equals("全部")) {
                        brandId = "";
                        btn_brand.setText("品牌");
                    }
                    selectedPositions[2] = position;
                    break;
                default:
                    break;
            }
            // A changed filter reloads the list like onClick_clearConditions: the filtered goods
            // in add mode, or a forced angle-gallery query for the current goods otherwise.
            if (addState) {
                getGoodsData(false);
            } else {
                getReplaceGoods(goodsId, rotate_angle, true,true);
            }
            menuWindow.dismiss();
        }
        
    };
    
    /**
     * 显示选择器
     * @param list
     * @param selectedPosition
     */
    private void showSelectPopupWindow(ArrayList<String> list, int selectedPosition) {
        // A new popup is made per press and kept in menuWindow, which itemsOnClick uses to
        // highlight the row and dismiss.
        menuWindow = new SelectPopupWindow(this, itemsOnClick, list, layoutTag);
        menuWindow.setSelectedPostition(selectedPosition);
        menuWindow.show();
    }
    
    private void refreshAdapter() {
        // The adapter is created on the first load and then reused. Later loads pass it the
        // rebuilt URL list and notify it.
        if (galleryAdapter == null) {
            galleryAdapter = new GalleryAdapter(this, mScreenWidth, goodsUrl, fb); 
            gallery_imgs.setAdapter(galleryAdapter);
        } else {
            galleryAdapter.setList(goodsUrl);
            galleryAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap loader's disk and memory caches are cleared when the screen goes away.
        if (fb != null) {
            fb.clearCache();
            fb.clearMemoryCache();
        }
        unregisterBoradcastReceiver();
        // The canvas views are removed and the reference dropped. Handlers that check layout for
        // null then do nothing.
        if (layout  != null) {
            layout.removeAllViews();
            layout  = null;
        }
    }
}
