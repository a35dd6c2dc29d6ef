/*
 * Binds the entries of the BookShelf singleton to grid or list cells and keeps book selection in
 * the BookShelfManager singleton. getView chooses the list or grid builder from the single
 * itemViewType field. Both builders reuse or create a BookImageView and then call bindBookView,
 * which fills covers, names, edit status and the content description for entry types 1 (book), 5
 * (add tile) and 2 (folder). Binding records every book it shows in exposeEvents. The selection
 * methods change BookShelfManager state and call notifyDataSetChanged only when some book actually
 * changed, so the cells re-bind with the new marks.
 */
package app.bookshelf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookExposeEvent;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.BookshelfBaseAdapter;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.tools.Util;

import app.analytics.BookJumper;
import app.misc.BookShelf;

import ia.BitmapUtil;

import app.book.BookItem2;

import bookshelf.BookShelfManager;
import v7.FolderSelectListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 书架Adapter
 */
public class BookShelfAdapter extends BookshelfBaseAdapter implements ItemSelectable, FolderSelectListener {

	/**
	 * Used to create the cell views and passed to setCover when covers are loaded.
	 */
	public Context context;
	// 与该位置相同时隐藏条目
	public int hidePosition = -100;
    public int anchorPosition = -1;
    /**
     * Layout for every position: 2 builds grid cells, 1 builds list rows. Grid is the default.
     */
    public int itemViewType = 2;
	/**
	 * Keyed by name + "#" + id. This class only adds to it, and a book bound again replaces its
	 * earlier event with the latest position.
	 */
	public Map<String, BookExposeEvent> exposeEvents;

    public BookShelfAdapter(Context context) {
        this.context = context;
        exposeEvents = new HashMap<String, BookExposeEvent>();
    }

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public int getCount() {
		// An empty shelf still reports one cell. If getEntry returns null for it, bindBookView
		// hides that cell. For example, 0 entries gives a count of 1 with an invisible view.
		int count = BookShelf.getInstance().getEntryCount();
		return count == 0 ? 1 : count;
	}

	/**
	 * buildView is the row holding curView: the list RelativeLayout, or in grid mode the same
	 * BookImageView. The text fields are looked up in buildView, and covers and status are set on
	 * curView, which is returned.
	 */
	private View bindBookView(int pos, View buildView, BookImageView curView) {
		BookShelf.ShelfEntry entry = BookShelf.getInstance().getEntry(pos);
		ShelfItem item = entry == null ? null : entry.item;
		if (item == null) {
			curView.setVisibility(View.INVISIBLE);
			return curView;
		}
		// A recycled view may have been hidden by an earlier binding with no item, so it is made
		// visible again.
		if (curView.getVisibility() == View.INVISIBLE) {
			curView.setVisibility(View.VISIBLE);
		}
		int type = item.type;
		int viewType = getItemViewType(pos);
		curView.setItemViewType(viewType);
		curView.setFolderBackground(R.drawable.bookshelf__folder_item_view__background);
		String desc = "";
		BookItem2 bookItem = null;
		switch (type) {
			// No break here: the add tile falls through into the book case with its description
			// already set. The empty-string check below keeps that description.
			case 5:// 加号
				curView.resetDrawableTimes();
				desc = "bookshelf_plus_cover";
			case 1: {
				if ("".equals(desc))
					desc = "bookshelf_ebook_cover";
				// The first cover id is read before reset so that drawable timing restarts only
				// when a different book lands in the recycled view. A view that showed id 7 and
				// gets id 7 again keeps it; id 9 triggers resetDrawableTimes.
				int firstCoverId = -1;
				if (curView.getBookItem(0) != null)
					firstCoverId = curView.getBookItem(0).id;
				curView.reset();
				curView.setFolder(false);
				bookItem = entry.book;
				if (bookItem != null) {
					desc += "/" + bookItem.name;
					if (bookItem.id != firstCoverId)
						curView.resetDrawableTimes();
					// This must run before addBook and the text setters, because it fills desc and
					// subDesc from the shelf's resolved status.
					prepareBookItem(bookItem);
					curView.addBook(bookItem);
                    recordExposeEvent(bookItem, pos);
					// In grid mode the name and read position are drawn only when the shelf shows
					// names. The add tile gets a fixed label with dark text.
					if (getItemViewType(pos) == 2) {// Grid布局
						if (BookShelf.getInstance().isShowBookName()) {
							if (type == 5) {
								curView.setName("\u6dfb\u52a0\u66f4\u591a\u597d\u4e66");
								curView.setTextDark(true);
							} else {
								curView.setName(bookItem.name);
								curView.setTextDark(false);
							}
							curView.setReadPosition(bookItem.desc);
						}
					} else {// List布局
						// This branch runs for any view type other than 2. The lookups succeed
						// only when buildView is a list row.
						if (buildView != null) {
							TextView mName = (TextView) buildView.findViewById(R.id.id_tv_book_name);
							TextView mDesc = (TextView) buildView.findViewById(R.id.id_tv_desc);
							View mSelectImage = buildView.findViewById(R.id.id_iv_book_select);

							if (mName != null) {
								mName.setText(bookItem.name);
							}

							if (mDesc != null) {
								// Type 1 shows progress (subDesc) when it is present and falls
								// back to read status (desc).
								if (getItemViewType(pos) == 1 && !TextUtils.isEmpty(bookItem.subDesc)) {
									mDesc.setText(bookItem.subDesc);
								} else {
									mDesc.setText(bookItem.desc);
								}
								if (getItemViewType(pos) == 1 && type == 5) {
									mDesc.setVisibility(View.INVISIBLE);
									mSelectImage.setVisibility(View.INVISIBLE);
								} else {
									mDesc.setVisibility(View.VISIBLE);
									mSelectImage.setVisibility(View.VISIBLE);
								}
							}
						}
					}

					// In both edit modes, type 13 books are hidden. Selected books are refreshed
					// in the manager and marked Selected, and the rest are marked Edit.
					if (BookShelfManager.getInstance().getShelfMode() == BookShelfFragment.ShelfMode.Edit_Normal
						|| BookShelfManager.getInstance().getShelfMode() == BookShelfFragment.ShelfMode.Eidt_Drag) {
						if (bookItem.type == 13) {
							curView.setVisibility(View.INVISIBLE);
						} else if (BookShelfManager.getInstance().isSelected(bookItem.id)) {
							BookShelfManager.getInstance().refreshSelected(bookItem);
							curView.setmImageStatus(BookImageView.ImageStatus.Selected);
						} else {
							curView.setmImageStatus(BookImageView.ImageStatus.Edit);
						}
					} else {
						// Normal mode shows type 13 books again because edit mode hid them.
						curView.setmImageStatus(BookImageView.ImageStatus.Normal);
						if (bookItem.type == 13) {
							curView.setVisibility(View.VISIBLE);
						}
					}

					// For a type 12 book whose coverPath equals the path PATH derives from its
					// filePath, an empty path is passed. Slot 10 is the single-book cover; folders
					// use slots 0–3.
					String mCoverPth = PATH.getBookCoverPath(bookItem.filePath);
					String coverPath = bookItem.type == 12
						&& mCoverPth.equals(bookItem.coverPath) ? ""
						: bookItem.coverPath;

					curView.setCover(context, 10, BitmapUtil.toCoverType(bookItem.type),
						coverPath, bookItem.coverExtra, false, bookItem.updated, bookItem.extraFlag);
				}
				break;
			}
			// A folder draws up to four book covers and a badge with its book count and selected
			// count.
			case 2: {// 文件夹
				int firstCoverId = -1;
				if (curView.getBookItem(0) != null)
					firstCoverId = curView.getBookItem(0).id;
				curView.reset();
				curView.setFolder(true);
				curView.setFolderName(item.name);
				curView.setOnFolderSelectAllListener(this);
				FolderDrawable drawable = new FolderDrawable();
				drawable.setText(item.name);
				curView.setmClassfyNameDrawable(drawable);
				if (BookShelfManager.getInstance().getShelfMode() == BookShelfFragment.ShelfMode.Edit_Normal
					|| BookShelfManager.getInstance().getShelfMode() == BookShelfFragment.ShelfMode.Eidt_Drag) {
					curView.setmImageStatus(BookImageView.ImageStatus.Edit);
				} else {
					curView.setmImageStatus(BookImageView.ImageStatus.Normal);
				}
				CopyOnWriteArrayList<BookItem2> fileList = BookShelf.getInstance()
					.getFolderBooks(item.name);
				int size = fileList == null ? 0 : fileList.size();
				curView.setBookCounts(size);
				int selectBookNum = 0;
				boolean firstBookIsSame = false;
				// Every book in the folder is recorded for exposure and counted for selection,
				// including books past the fourth.
				for (int j = 0; j < size; j++) {
					bookItem = fileList.get(j);
					if (bookItem != null) {
                        recordExposeEvent(bookItem, pos);
                        long keyId = bookItem.id;
						if (BookShelfManager.getInstance().isSelected(keyId)) {
							if (bookItem != null) {
								BookShelfManager.getInstance().refreshSelected(bookItem);
							}
							selectBookNum++;
						}
						// 取前四个图书的封面
						if (j <= 3) {
							// Unlike the book case, the adjusted coverPath is written back onto
							// the book item.
							String mCoverPth = PATH.getBookCoverPath(bookItem.filePath);
							bookItem.coverPath = bookItem.type == 12 && mCoverPth.equals(bookItem.coverPath) ? ""
								: bookItem.coverPath;
							// This is true when the book that was the view's first cover before
							// reset is among the folder's first four, so the drawable timing is
							// kept.
							if (firstCoverId == bookItem.id) {
								firstBookIsSame = true;
							}
							prepareBookItem(bookItem);
							curView.addBook(bookItem);
							switch (j) {
								case 0:
									curView.setCover(context, 0, BitmapUtil.toCoverType(bookItem.type), bookItem.coverPath, bookItem.coverExtra, false, bookItem.updated, bookItem.extraFlag);
									break;
								case 1:
									curView.setCover(context, 1, BitmapUtil.toCoverType(bookItem.type), bookItem.coverPath, bookItem.coverExtra, false, bookItem.updated, bookItem.extraFlag);
									break;
								case 2:
									curView.setCover(context, 2, BitmapUtil.toCoverType(bookItem.type), bookItem.coverPath, bookItem.coverExtra, false, bookItem.updated, bookItem.extraFlag);
									break;
								case 3:
									curView.setCover(context, 3, BitmapUtil.toCoverType(bookItem.type), bookItem.coverPath, bookItem.coverExtra, false, bookItem.updated, bookItem.extraFlag);
									break;
							}
						}
					}
				}
				if (!firstBookIsSame) {
					curView.resetDrawableTimes();
				}
				curView.setFolderSelectedBookCounts(selectBookNum);
				desc = "bookshelf_folder_cover";
				break;
			}
		}
		// Examples of the description: "bookshelf_ebook_cover/" followed by the book name, or
		// "bookshelf_folder_cover".
		Util.setContentDesc(curView, desc);
		// For a folder, bookItem is the last book of its list, so an empty folder skips this step.
		// The cell at hidePosition is hidden and all others are shown.
		if (bookItem != null && bookItem.type != 13) {
			if (hidePosition == pos) {
				curView.setVisibility(View.INVISIBLE);
			} else {
				curView.setVisibility(View.VISIBLE);
			}
		}

		// On API level 15 only, the first cell is invalidated once more after binding.
		if (pos == 0 && Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 == android.os.Build.VERSION.SDK_INT) {
			curView.invalidate();
		}

		return curView;
	}

	public int getHidePosition() {
		return hidePosition;
	}

    /**
     * Resolves update time, progress and read status through BookShelf. It copies read status into
     * desc and progress into subDesc, which the grid and list text read.
     */
    private void prepareBookItem(BookItem2 bookItem) {
        BookShelf shelf = BookShelf.getInstance();
        bookItem.lastUpdate = shelf.resolveLastUpdate(bookItem);
        bookItem.progress = shelf.resolveProgress(bookItem);
        bookItem.readStatus = shelf.resolveReadStatus(bookItem);
        bookItem.desc = bookItem.readStatus;
        bookItem.subDesc = bookItem.progress;
    }

    /**
     * Key example: a book named "A" with id 42 gives "A#42". The same book bound at a new position
     * overwrites the old event.
     */
    private void recordExposeEvent(BookItem2 bookItem, int pos) {
        if (bookItem != null) {
            BookExposeEvent bookExposeEvent = new BookExposeEvent();
            bookExposeEvent.mBookId = bookItem.id;
            bookExposeEvent.mBookName = bookItem.name;
            bookExposeEvent.mBookSrc = bookItem.src;
            bookExposeEvent.mPosition = pos;

            String key = bookItem.name + "#" + bookItem.id;
            exposeEvents.put(key, bookExposeEvent);
        }
    }

	@Override
	public boolean isSelected(int position) {
		BookShelf.ShelfEntry entry = BookShelf.getInstance().getEntry(position);
		ShelfItem item = entry == null ? null : entry.item;
		if (item != null && (item.type == 1
			|| item.type == 3 || item.type == 2)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isEnabledAt(int pos) {
		BookShelf.ShelfEntry entry = BookShelf.getInstance().getEntry(pos);
		if (entry != null) {
			if (BookShelf.isFolder(entry)) {
				CopyOnWriteArrayList<BookItem2> fileList = BookShelf.getInstance().getFolderBooks(entry.item.name);
				int size = fileList == null ? 0 : fileList.size();
				for (int j = 0; j < size; j++) {
					BookItem2 bookItemTem = fileList.get(j);
					if (bookItemTem != null) {
						long keyId = bookItemTem.id;
						if (!BookShelfManager.getInstance().isSelected(keyId)) {
							return false;
						}
					}
				}
				return true;
			} else if (entry.book != null) {
				return BookShelfManager.getInstance().isSelected(entry.book.id);
			}
		}
		return false;
	}

	@Override
	public void setSelected(int pos, boolean isSelect) {
		BookShelf.ShelfEntry entry = BookShelf.getInstance().getEntry(pos);

		if (entry != null) {
			boolean isChanged = false;
			if (BookShelf.isFolder(entry)) {
				CopyOnWriteArrayList<BookItem2> fileList = BookShelf.getInstance().getFolderBooks(entry.item.name);
				int size = fileList == null ? 0 : fileList.size();
				for (int j = 0; j < size; j++) {
					BookItem2 bookItemTem = fileList.get(j);
					if (bookItemTem != null && (isSelect ? BookShelfManager.getInstance().select(bookItemTem) : BookShelfManager.getInstance().unselect(bookItemTem))) {
						isChanged = true;
					}
				}
			} else {
				isChanged = isSelect ? BookShelfManager.getInstance().select(entry.book) : BookShelfManager.getInstance().unselect(entry.book);
			}
			if (isChanged) {
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public void selectAllInFolder(String folderName) {
		if (TextUtils.isEmpty(folderName)) {
			return;
		}
		CopyOnWriteArrayList<BookItem2> fileList = BookShelf.getInstance().getFolderBooks(folderName);
		int size = fileList == null ? 0 : fileList.size();

		// 只要有一本未选中就全选，否则全部取消选中
		boolean isSeleteAll = false;
		for (int j = 0; j < size; j++) {
			BookItem2 bookItemTem = fileList.get(j);
			if (bookItemTem != null) {
                long keyId = bookItemTem.id;
				if (!BookShelfManager.getInstance().isSelected(keyId)) {
					isSeleteAll = true;
					break;
				}
			}
		}

		boolean isChangedTemp = false;
		for (int j = 0; j < size; j++) {
			BookItem2 bookItemTem = fileList.get(j);
			if (bookItemTem != null) {
				boolean changed =
					isSeleteAll ? BookShelfManager.getInstance().select(bookItemTem)
						: BookShelfManager.getInstance().unselect(bookItemTem);
				if (changed) {
					isChangedTemp = true;
				}
			}
		}
		// Only selecting is reported to BookJumper. Deselecting just refreshes.
		if (isChangedTemp) {
			if (isSeleteAll) {
				BookJumper.report("choose_file", "", "", "", "", "edit");
			}
			notifyDataSetChanged();
		}
	}

	public void setHidePosition(int hidePosition) {
		this.hidePosition = hidePosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int pos, View buildView, ViewGroup parent) {
		if (getItemViewType(pos) == 1) {
			return createListView(pos, buildView, parent);
		}
		return createGridView(pos, buildView, parent);
	}

	/**
	 * A recycled view is reused only if it is a BookImageView, so a list row left over after a
	 * layout switch is replaced. New cells are full width and 172dp tall. recycle clears the old
	 * content before binding.
	 */
	public View createGridView(int pos, View buildView, ViewGroup parent) {
		BookImageView curView = null;
		if (buildView == null || !(buildView instanceof BookImageView)) {
			curView = new BookImageView(context);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(172));
			curView.setId(R.id.iv_item_view);
			curView.setLayoutParams(lp);
		} else {
			curView = (BookImageView) buildView;
			curView.recycle();
		}
		// The cover view is also passed as the row, so the list text lookups in bindBookView do
		// not apply.
		return bindBookView(pos, curView, curView);
	}

    /**
     * A new row is 88dp tall: a 76dp cover on the left, a column of name, chapter and description
     * to its right (60dp right margin), and the select mark and serial badge at the right edge.
     */
    public View createListView(int pos, View buildView, ViewGroup parent) {
        BookImageView curView = null;
        RelativeLayout listItem = null;
        TextView name = null;
        ImageView selectImage = null;
        ImageView serialImg = null;
        TextView desc = null;
        TextView chapterName = null;

        // A recycled RelativeLayout is expected to be a row built by the branch below, since its
        // children are found by those ids.
        if (buildView != null && buildView instanceof RelativeLayout) {
            listItem = (RelativeLayout) buildView;
            curView = buildView.findViewById(R.id.iv_item_view_list);
            name = listItem.findViewById(R.id.id_tv_book_name);
            selectImage = listItem.findViewById(R.id.id_iv_book_select);
            serialImg = listItem.findViewById(R.id.id_iv_book_serial);
            desc = listItem.findViewById(R.id.id_tv_desc);
            chapterName = listItem.findViewById(R.id.id_tv_chapter_name);
            curView.recycle();
        } else {
            listItem = new RelativeLayout(context);
            listItem.setId(R.id.id_book_shelf_list_item);
            listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(88)));

            curView = new BookImageView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Util.dipToPixel2(76), ViewGroup.LayoutParams.WRAP_CONTENT);
            curView.setId(R.id.iv_item_view_list);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            curView.setTranslationY(Util.dipToPixel2(9));
            curView.setLayoutParams(params);
            listItem.addView(curView);

            LinearLayout textLayout = new LinearLayout(context);
            textLayout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.RIGHT_OF, R.id.iv_item_view_list);
            textParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textParams.leftMargin = Util.dipToPixel2(4);
            textParams.rightMargin = Util.dipToPixel2(60);
            listItem.addView(textLayout, textParams);

            name = new TextView(context);
            name.setMaxLines(1);
            name.setTextColor(0xFF181A22);
            name.setText("");
            name.setTextSize(16);
            name.setId(R.id.id_tv_book_name);
            textLayout.addView(name);

            chapterName = new TextView(context);
            chapterName.setMaxLines(1);
            chapterName.setTextColor(0x59181A22);
            chapterName.setTextSize(12);
            chapterName.setId(R.id.id_tv_chapter_name);
            chapterName.setPadding(0, Util.dipToPixel2(4), 0, 0);
            textLayout.addView(chapterName);

            desc = new TextView(context);
            desc.setMaxLines(1);
            desc.setTextColor(0x59181A22);
            desc.setTextSize(12);
            desc.setId(R.id.id_tv_desc);
            desc.setPadding(0, Util.dipToPixel2(4), 0, 0);
            textLayout.addView(desc);

            selectImage = new ImageView(context);
            selectImage.setId(R.id.id_iv_book_select);
            params = new RelativeLayout.LayoutParams(Util.dipToPixel2(22), Util.dipToPixel2(15));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = Util.dipToPixel2(6);
            listItem.addView(selectImage, params);

            serialImg = new ImageView(context);
            serialImg.setId(R.id.id_iv_book_serial);
            serialImg.setImageResource(R.drawable.cover_serial);
            params = new RelativeLayout.LayoutParams(Util.dipToPixel2(22), ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = Util.dipToPixel2(6);
            listItem.addView(serialImg, params);
        }

        // The row itself is not clickable.
        listItem.setClickable(false);

        BookShelf.ShelfEntry entry = BookShelf.getInstance().getEntry(pos);
        ShelfItem item = entry == null ? null : entry.item;
        // For a missing entry the row is returned with its cover view hidden.
        if (item == null) {
            curView.setVisibility(View.INVISIBLE);
            return listItem;
        }
        // Fresh layout params keep the cover 76dp wide and vertically centered on every bind.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Util.dipToPixel2(76), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        curView.setLayoutParams(params);
        // The serial badge and chapter line start hidden. The type switch below shows them only
        // when the book data calls for it.
        if (serialImg != null) {
            serialImg.setVisibility(View.GONE);
        }
        if (chapterName != null) {
            chapterName.setVisibility(View.GONE);
        }

        final int type = item.type;
        final TextView finalName = name;
        final TextView finalDesc = desc;
        final ImageView finalSelectImage = selectImage;
        // The cover view reports status changes, and the row shows or hides the select mark to
        // match. A folder rename writes the old name into the name line and the new name into the
        // description line.
        curView.setOnDataListener(new BookImageView.FolderDataListener() {
            @Override
            public void onStatusChanged(BookImageView.ImageStatus imageStatus) {
                if (imageStatus == BookImageView.ImageStatus.Normal) {
                    if (finalSelectImage != null) {
                        finalSelectImage.setVisibility(View.INVISIBLE);
                    }
                } else if (imageStatus == BookImageView.ImageStatus.Edit) {
                    if (finalSelectImage != null) {
                        finalSelectImage.setVisibility(View.VISIBLE);
                        finalSelectImage.setImageResource(R.drawable.bookshelf_edit_selected_list);
                    }
                } else if (imageStatus == BookImageView.ImageStatus.Selected) {
                    if (finalSelectImage != null) {
                        finalSelectImage.setVisibility(View.VISIBLE);
                        finalSelectImage.setImageResource(R.drawable.bookshelf_edit_unselected);
                    }
                }
            }

            @Override
            public boolean onFolderNameChanged(CharSequence oldName, CharSequence newName) {
                if (type == 2) {
                    finalName.setText(oldName);
                    finalDesc.setText(newName);
                }
                return true;
            }
        });

        // The row is passed as buildView so bindBookView fills its name and description text.
        bindBookView(pos, listItem, curView);

        switch (type) {
            case 1:// 图书
                if (chapterName != null) {
                    chapterName.setTextSize(12);
                }
                BookItem2 bookItem = entry.book;
                // In either edit mode, a book row swaps the select mark image by selection state.
                // Type 13 books hide the cover.
                if (bookItem != null && (BookShelfManager.getInstance().getShelfMode() == BookShelfFragment.ShelfMode.Edit_Normal
                    || BookShelfManager.getInstance().getShelfMode() == BookShelfFragment.ShelfMode.Eidt_Drag)) {
                    // Only an entry with a book gets the edit-mode marks.
                    if (bookItem.type == 13) {
                        curView.setVisibility(View.INVISIBLE);
                    } else if (BookShelfManager.getInstance().isSelected(bookItem.id)) {
                        BookShelfManager.getInstance().refreshSelected(bookItem);
                        selectImage.setImageResource(R.drawable.bookshelf_edit_unselected);
                    } else {
                        selectImage.setImageResource(R.drawable.bookshelf_edit_selected);
                    }
                }

                if (bookItem != null) {
                    // The chapter line is shown only when updateText is non-empty. Its prefix
                    // depends on whether finishStatus is 1.
                    if (chapterName != null && !TextUtils.isEmpty(bookItem.updateText)) {
                        String readPosition = bookItem.finishStatus == 1 ? "\u5df2\u5b8c\u7ed3 " : "\u66f4\u65b0\u81f3 ";
                        chapterName.setText(readPosition + bookItem.updateText);
                        chapterName.setVisibility(View.VISIBLE);
                    }
                    if (serialImg != null) {
                        // The serial badge appears only in normal mode for books flagged as
                        // updated.
                        if (bookItem.updated && BookShelfManager.getInstance().getShelfMode() == BookShelfFragment.ShelfMode.Normal) {
                            serialImg.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case 5:// 加号
                // The add tile's prompt appears in the chapter line only for list view in normal
                // mode. Otherwise the line stays invisible but keeps its 16sp size.
                if (getItemViewType(pos) == 1 && chapterName != null
                    && BookShelfManager.getInstance().getShelfMode() == BookShelfFragment.ShelfMode.Normal) {
                    chapterName.setText("\u6dfb\u52a0\u66f4\u591a\u597d\u4e66");
                    chapterName.setVisibility(View.VISIBLE);
                    chapterName.setTextSize(16);
                } else {
                    if (chapterName != null) {
                        chapterName.setVisibility(View.INVISIBLE);
                        chapterName.setTextSize(16);
                    }
                }
                break;
            case 2: {// 文件夹
                if (chapterName != null) {
                    chapterName.setTextSize(12);
                }
                break;
            }
            default:
                if (chapterName != null) {
                    chapterName.setTextSize(12);
                }
                break;
        }

        if (pos == 0 && Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 == android.os.Build.VERSION.SDK_INT) {
            curView.invalidate();
        }
        return listItem;
    }

	/**
	 * Returns the adapter's own map, so changes made through it reach this adapter.
	 */
	public Map<String, BookExposeEvent> getExposeEvents() {
		return exposeEvents;
	}

	@Override
	public int getItemCount() {
		return getCount();
	}

	@Override
	public int getItemViewType(int position) {
		// Every position reports the same type.
		return itemViewType;
	}

    /**
     * Takes effect on the next getView. Because the builders check the class of the recycled view,
     * views of the other layout are rebuilt rather than reused.
     */
    public void setItemViewType(int viewType) {
        itemViewType = viewType;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if(observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
