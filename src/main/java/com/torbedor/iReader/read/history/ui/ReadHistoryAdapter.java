/*
 * Drives a RecyclerView of reading-history rows that mixes book rows, sticky header rows and a
 * no-more footer, and picks the holder from each model's uiType. Book rows are bound through the
 * inner Holder into a ReadHistoryLayout, along with the page, source and keyword strings stored on
 * the adapter. One selection set is shared by the whole adapter: edit-mode taps in Holder add to
 * it or remove from it, selectPositions and selectAllBooks fill it, and setEditMode empties it.
 * Row and action-button clicks go to ModelActionListener, and checkbox changes go to
 * SelectChangeListener. The setters only store state and call no notify method, so rows redraw
 * only when the caller refreshes the adapter.
 */
package com.torbedor.iReader.read.history.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * @description 历史list适配
 *
 */
public class ReadHistoryAdapter extends RecyclerView.Adapter {
    private List<ReadHistoryModel> list;
    private String fromPage;
    private String searchKeyword;
    private boolean editMode;
    /**
     * Models checked in edit mode, shared by every Holder. The LinkedHashSet keeps them in the
     * order they were checked and ignores a second add of the same model, and contains() relies on
     * ReadHistoryModel's equals and hashCode.
     */
    private Set<ReadHistoryModel> selectedModels = new LinkedHashSet<>();
    /**
     * These view types are matched against ReadHistoryModel.uiType. onCreateViewHolder builds a
     * book row for any value other than sticky or no-more.
     */
    public static final int TYPE_BOOK = 3;
    public static final int TYPE_STICKY = 4;
    public static final int TYPE_NO_MORE = 5;
    private ModelActionListener modelActionListener;
    private SelectChangeListener selectChangeListener;
    private String fromSource;
    private boolean showAction;
    private String defaultLocation;


    /**
     * 获取书籍数量
     */
    public int getBookItemCount() {
        // Counts by starting from the full size and subtracting every row that is not a book. For
        // example, 10 rows holding 2 sticky headers and 1 footer give 7.
        if (list == null || list.size() == 0) {
            return 0;
        }
        int bookCount = list.size();
        for (ReadHistoryModel model : list) {
            if (model.uiType != TYPE_BOOK) {
                bookCount--;
            }
        }
        return bookCount;
    }

    public Set<ReadHistoryModel> getSelectedModels() {
        return selectedModels;
    }


    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }


    @Override
    public int getItemViewType(int position) {
        // An out-of-range position or a null list yields -1, which onCreateViewHolder treats as a
        // book row.
        if (list != null && list.size() > position) {
            return list.get(position).uiType;
        }
        return -1;
    }

    public List<ReadHistoryModel> getList() {
        return list;
    }

    /**
     * 设置来源页
     */
    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Switching edit mode in either direction drops the old selection, so checks from an
        // earlier session never carry over.
        selectedModels.clear();
    }


    public void setModelActionListener(ModelActionListener modelActionListener) {
        this.modelActionListener = modelActionListener;
    }

    public void setSelectChangeListener(SelectChangeListener selectChangeListener) {
        this.selectChangeListener = selectChangeListener;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    public void selectPositions(int[] itemPositions) {
        // The selection is replaced, not extended. The entries are indices into the current list
        // and must be valid for it, and a null or empty array leaves nothing selected.
        selectedModels.clear();
        if (itemPositions != null && itemPositions.length != 0) {
            for (int i : itemPositions) {
                selectedModels.add(list.get(i));
            }
        }
    }

    public void selectAllBooks() {
        // Unlike selectPositions, this adds to whatever is already selected. Sticky headers and
        // the footer are skipped.
        if (list != null) {
            for (ReadHistoryModel model : list) {
                if (model.uiType == TYPE_BOOK) {
                    selectedModels.add(model);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (list != null && list.size() > position) {
            if (holder instanceof Holder) {
                Holder itemHolder = (Holder) holder;
                // Edit mode is pushed on every bind because a recycled holder may last have been
                // bound while the adapter was in the other mode.
                itemHolder.setEditMode(editMode);

                ReadHistoryModel model = list.get(position);
                // Short plays get the fixed location "jilu" and every other model gets the
                // adapter's defaultLocation. This is rewritten on each bind.
                model.setShowLocation(
                model.isShortPlay()?"jilu":defaultLocation);
                // The divider flag is true for every row except the last two. For a list of 5,
                // positions 0 to 2 pass true, and 3 and 4 pass false.
                itemHolder.bindModel(model, selectedModels.contains(model), searchKeyword, position < list.size() - 2);
            } else if (holder instanceof CustomerStickyHolder) {
                CustomerStickyHolder stickyHolder = (CustomerStickyHolder) holder;
                stickyHolder.bindData(list.get(position), position);
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_STICKY) {
            return new CustomerStickyHolder(parent.getContext());
        } else if (viewType == TYPE_NO_MORE) {
            return new NoMoreHolder(parent.getContext());
        } else {
            // showAction is read only here, when a holder is created, so it must be set before the
            // first layout pass to affect the rows.
            ReadHistoryLayout itemView = new ReadHistoryLayout(parent.getContext(), showAction);
            return new Holder(itemView);
        }
    }

    public void setShowAction(boolean showAction) {
        this.showAction = showAction;
    }

    public void setDefaultLocation(String defaultLocation) {
        this.defaultLocation = defaultLocation;
    }

    public void setList(List<ReadHistoryModel> list) {
        this.list = list;
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ReadHistoryLayout itemLayout;
        private ReadHistoryModel model;
        private boolean editMode;

        public Holder(ReadHistoryLayout itemView) {
            super(itemView);
            itemView.setTag(Boolean.FALSE);
            itemLayout = itemView;
            // The holder listens for taps on the whole row and, through setActionListener, for
            // taps on the action button. onClick tells the two apart by the view it receives.
            itemLayout.setOnClickListener(this);
            itemLayout.setActionListener(this);
        }

        public void bindSearchModel(ReadHistoryModel model, boolean selected, String keyWord, boolean hasDivider) {
            this.model = model;
            itemLayout.bindSearchModel(model, selected, keyWord, hasDivider, fromPage, fromSource);
        }

        public void bindModel(ReadHistoryModel model, boolean selected, String keyWord, boolean hasDivider) {
            this.model = model;
            itemLayout.bindModel(model, selected, keyWord, hasDivider, fromPage, fromSource);
        }

        public void setEditMode(boolean editMode) {
            // setSelectMode rebuilds constraints, so it runs only when the mode actually changes.
            // The long-press listener is reassigned on every call.
            if (this.editMode != editMode) {
                this.editMode = editMode;
                itemLayout.setSelectMode(editMode);
            }
            // Long-press works only outside edit mode.
            itemLayout.setOnLongClickListener(this.editMode ? null : this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v == itemLayout) {
                if (modelActionListener != null) {
                    // onModelClick fires on every row tap, in edit mode as well, before the
                    // checkbox toggles, and it carries the action button's current text.
                    modelActionListener.onModelClick(model,itemLayout.actionView.getText().toString());
                }

                if (editMode) {
                    // The checkbox itself is not clickable, so a row tap toggles it here and the
                    // shared set follows its new state.
                    itemLayout.checkBox.toggle();
                    if (itemLayout.checkBox.isChecked()) {
                        selectedModels.add(model);
                    } else {
                        selectedModels.remove(model);
                    }
                    if (selectChangeListener != null) {
                        selectChangeListener.onSelectChange(model, itemLayout.checkBox.isChecked());
                    }
                }
            } else if (v == itemLayout.actionView) {
                // A model already on the bookshelf is opened with source 1. Otherwise the listener
                // is asked to add it.
                if (model.isExistInBookshelf()) {
                    if (modelActionListener != null) {
                        modelActionListener.openModel(model, 1, fromSource,itemLayout.actionView.getText().toString());
                    }
                } else {
                    if (modelActionListener != null) {
                        // If the add succeeds, the model is marked as downloading and the button
                        // shows the downloading text. If it fails, audio and short-play items
                        // switch to their open-style label.
                        if (modelActionListener.addBookShelf(model,itemLayout.actionView.getText().toString())) {
                            model.isDowning = true;
                            itemLayout.actionView.setText(R.string.download_text_downloading);
                        } else if (model.isTingOrAlbum() || model.isShortPlay()) {
                            itemLayout.updateActionText();
                        }
                    }
                }
            }
            // Analytics tracking runs after handling, for both the row and the action button.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @Override
        public boolean onLongClick(View v) {
            if (modelActionListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is
                // being removed or has not been laid out yet.
                return modelActionListener.onModelLongClick(model, getAdapterPosition());
            }
            return false;
        }
    }

    public interface ModelActionListener {
        void openModel(ReadHistoryModel model, int source, String fromSource,String actionText);

        boolean addBookShelf(ReadHistoryModel model,String actionText);

        boolean onModelLongClick(ReadHistoryModel model, int position);

        void onModelClick(ReadHistoryModel model,String actionText);
    }

    public interface SelectChangeListener {
        void onSelectChange(ReadHistoryModel model, boolean checked);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // Only the first payload is examined. Any value other than the refresh_add_shelf_button
        // marker rebinds the row through bindSearchModel and returns. That marker, or an empty
        // payload list, goes on to the two-argument bind below.
        if (payloads != null && payloads.size() != 0) {
            if (!"refresh_add_shelf_button".equals(payloads.get(0))) {
                if (holder instanceof Holder) {
                    Holder itemHolder = (Holder) holder;
                    itemHolder.setEditMode(editMode);
                    ReadHistoryModel model = list.get(position);
                    model.setShowLocation(
                            model.isShortPlay()?"jilu":defaultLocation);

                    itemHolder.bindSearchModel(model, selectedModels.contains(model), searchKeyword, position < list.size() - 2);
                }
                return;
            }
        }
        onBindViewHolder(holder, position);

    }
}
