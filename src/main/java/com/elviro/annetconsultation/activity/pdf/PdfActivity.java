/*
 * Displays a local PDF file whose path, and an optional title, come from the launching intent. The
 * document scrolls vertically, supports double-tap zoom, renders annotations and has a scroll
 * handle. The menu button is visible only when the loaded document has a table of contents.
 * Tapping it builds a popup of bookmark titles once, keeps it in tocPopup, and then toggles it.
 * Choosing an entry jumps to that bookmark's page and closes the popup, and the back icon finishes
 * the activity.
 */
package com.elviro.annetconsultation.activity.pdf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PdfActivity extends MVPBaseActivity<Object,Object> implements BaseView{

    private View menuView;
    private PDFView pdfView;
    private ImageView backButton;
    private View topView;
    private TextView titleView;
    private ListPopupWindow tocPopup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdf_view);
        // Views are looked up first, because readIntent writes the title and loads the PDF into
        // them.
        initViews();
        readIntent();
    }

    private void initViews(){
        pdfView = findViewById(R.id.pdfView);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this::onBackClick);
        titleView = findViewById(R.id.tv_title);
        menuView = findViewById(R.id.tv_menu);
        menuView.setOnClickListener(this::toggleToc);
        topView = findViewById(R.id.top_view);
    }

    private void readIntent(){
        Intent intent = getIntent();

        if (intent == null) {
            LogUtils.logMessage("intent == null");
            return;
        }

        String showTitle = intent.getStringExtra("show_title");
        // A blank or missing title leaves the layout's own text in place.
        if(!CommonUtil.isBlank(showTitle)){
            titleView.setText(showTitle);
        }

        String filePath = intent.getStringExtra("filePath");

        if(CommonUtil.isBlank(filePath)){
            LogUtils.logMessage("StringUtil.StringisEmpty(filePath)");
            return;
        }

        File file =  new File(filePath);
        // A path to a file that does not exist leaves the viewer empty and writes no log entry.
        if(file.exists()){
            displayPdf(file);
        }

    }

    private void onBackClick(View view){
        finish();
    }

    private void onTocItemClick(List<PdfDocument.Bookmark> bookmarks, AdapterView<?> parent, View view, int position, long id){

        // position indexes the flattened list built in toggleToc. An out-of-range position or a
        // null entry is ignored, and the popup stays open.
        if(bookmarks.size()>0&&position<bookmarks.size()){
            PdfDocument.Bookmark bookmark = bookmarks.get(position);
            if(bookmark==null){
                return;
            }

            pdfView.jumpTo((int) bookmark.getPageIdx());
            tocPopup.dismiss();
        }

    }

    private void updateTocVisibility(){

        List<PdfDocument.Bookmark> bookmarks = pdfView.getTableOfContents();
        // INVISIBLE rather than GONE keeps the menu's space in the title bar.
        if(bookmarks==null || bookmarks.size()<=0){
            menuView.setVisibility(View.INVISIBLE);
        }else {
            menuView.setVisibility(View.VISIBLE);
        }

    }

    private void toggleToc(View view){
        // The popup is built only on the first tap that finds bookmarks. A tap while the outline
        // is still empty shows a toast and builds nothing, so a later tap can try again.
        if(tocPopup==null){
            List<PdfDocument.Bookmark> bookmarks = pdfView.getTableOfContents();

            if(bookmarks==null || bookmarks.size()<=0){
                ToastUtils.showToast("当前PDF没有目录");
                return;
            }

            // 目录项：顶层书签后接其子书签
            List<PdfDocument.Bookmark> items = new ArrayList<>();
            // Only one level of children is flattened. For example, top bookmark A with children
            // A1 and A2, where A1 has child A1a, yields A, A1, A2, and A1a is left out.
            for(PdfDocument.Bookmark bookmark:bookmarks){
                items.add(bookmark);
                List<PdfDocument.Bookmark> children = bookmark.getChildren();
                if(children!=null&&children.size()>0){
                    items.addAll(children);
                }
            }

            String[] entries = new String[items.size()];
            for(int i=0;i<items.size();i++){
                entries[i] = items.get(i).getTitle();
            }

            tocPopup = new ListPopupWindow(this);
            tocPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.white)));
            tocPopup.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, entries));
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the popup spans the full width and
            // its height fits the entries.
            tocPopup.setWidth(-1);
            tocPopup.setHeight(-2);

            // The lambda captures items, so a clicked position maps to the same bookmark whose
            // title fills that adapter row.
            tocPopup.setOnItemClickListener((parent, view2, position, id) -> onTocItemClick(items,parent,view2,position,id));
            tocPopup.setAnchorView(topView);
            // Modal, so a touch outside dismisses the popup instead of reaching the page beneath.
            tocPopup.setModal(true);

        }

        // After the popup is built, each tap alternates between showing and dismissing the same
        // cached instance.
        if(tocPopup!=null&&!tocPopup.isShowing()){
            tocPopup.show();
        }else if(tocPopup!=null&&tocPopup.isShowing()) {
            tocPopup.dismiss();
        }

    }

    private void displayPdf(File pdfFile) {
        if (pdfFile == null)
            return;

        if(pdfFile.exists()) {
            // onLoad refreshes the menu's visibility once the page count is known; load errors are
            // only logged, with no message to the user.
            pdfView.fromFile(pdfFile)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .onError(throwable -> LogUtils.logMessage(throwable.getMessage()))
                    .onLoad(nbPages -> updateTocVisibility())
                    .enableAnnotationRendering(true)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .load();

            // Loading runs in the background, so the outline is read 300 ms later rather than
            // right away. The menu's visibility is updated again once loading completes.
            pdfView.postDelayed(() -> updateTocVisibility(),300);

        } else {
            LogUtils.logMessage("该PDF不存在");
        }
    }
}
