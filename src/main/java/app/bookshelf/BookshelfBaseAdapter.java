/*
 * Base list adapter for the bookshelf that reacts to price-reminder changes and reports book
 * exposure to analytics. Each constructed adapter registers itself with the shared
 * BookPurchaseManager. The manager's change callback is posted to the UI thread, where the grid
 * subclass reloads its data through refreshData and any other subclass only redraws. Subclasses
 * call showExposeEvent while binding a book to send one exposure event for it.
 */
package app.bookshelf;

import android.widget.BaseAdapter;

import com.torbedor.iReader.Platform.Collection.behavior.BlockRes;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.tools.Util;

import app.analytics.BookJumper;

import app.book.BookItem2;

import app.misc.BookPurchaseManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BookshelfBaseAdapter extends BaseAdapter implements BookPurchaseManager.PriceRemindListener {


    /**
     * Every instance registers itself, so the manager can call back into each adapter built from
     * this class.
     */
    public BookshelfBaseAdapter(){
        BookPurchaseManager.getInstance().addPriceRemindListener(this);
    }

    @Override
    public void onPriceRemindChanged(List<PriceRemindBook> priceRemindBooks, String title) {
        // Posting the work keeps data reloads and notifyDataSetChanged on the UI thread that owns
        // the views, whatever thread the manager calls from.
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BookshelfBaseAdapter.this instanceof BookshelfGridAdapter) {
                    refreshData();
                }else {
                    notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public void onError() {

    }

    /**
     * 由子类重新加载数据
     */
    public void refreshData(){}

    /**
     * Builds an event with a single block for the book, using the adapter position as pos and one
     * resource whose type comes from BookJumper.getResourceType; a null item sends nothing.
     */
    public void showExposeEvent(BookItem2 item,int index) {
        if (item == null) {
            return;
        }
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "bookshelf";
        eventMapData.page_name = "书架页";
        eventMapData.cli_res_type = "expose";
        eventMapData.blocks = new ArrayList();
        ExposeBlock block = new ExposeBlock();
        block.type = "bk";
        block.id = String.valueOf(item.bookId);
        block.name = item.bookName;
        block.pos = String.valueOf(index);
        ArrayList<BlockRes> list = new ArrayList<>();
        BlockRes blockRes = new BlockRes();
        blockRes.type = BookJumper.getResourceType(item.resourceType);
        list.add(blockRes);
        block.res = list;
        eventMapData.blocks.add(block);
        Util.showEvent(eventMapData,false);
    }
}
