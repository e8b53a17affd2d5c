package uicontrols;

import android.content.Context;
import android.util.AttributeSet;

import obj.HeaderFooterAdapter;
import obj.TreeNode;
import obj.ViewHolderHelper;

import view.CRecyclerView;

/**
 * Grid of options, one cell per TreeNode, each cell inflated from layoutRes and filled by the
 * ContentViewListener.
 */
public class OptionView extends CRecyclerView {
    public int layoutRes;
    private HeaderFooterAdapter<TreeNode> adapter;
    private ContentViewListener contentViewListener;

    public OptionView(Context context) {
        super(context);
    }

    public OptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private HeaderFooterAdapter<TreeNode> getOptionAdapter() {
        // The adapter is made on first use, so layoutRes must be set before the first addNode,
        // removeNode or refreshView.
        if (adapter == null) {
            adapter = new HeaderFooterAdapter<TreeNode>(getContext(), layoutRes) {
                @Override
                public void setData(int index, ViewHolderHelper helper) {
                    // The listener is read at bind time, so a listener set later takes effect on
                    // the next refresh.
                    if (contentViewListener != null) {
                        contentViewListener.setData(index, helper, getItem(index));
                    }
                }
            };
            setAdapter(adapter);
        }
        return adapter;
    }

    public void addNode(TreeNode node) {
        HeaderFooterAdapter<TreeNode> options = getOptionAdapter();
        options.add(node);
        options.notifyDataSetChanged();
    }

    public void removeNode(TreeNode node) {
        // This does not notify the adapter; call refreshView to show the removal.
        getOptionAdapter().remove(node);
    }

    public void refreshView() {
        getOptionAdapter().notifyDataSetChanged();
    }

    /**
     * The options come from OptionBinder, which reads its columns from this view's own bind
     * attributes; a row bound to them does not refill the list as CRecyclerView's value would.
     */
    @Override
    public void setMappingValue(String mappingValue) {
    }

    public void setContentViewListener(ContentViewListener contentViewListener) {
        this.contentViewListener = contentViewListener;
    }

    public interface ContentViewListener {
        void setData(int position, ViewHolderHelper holderHelper, TreeNode node);
    }
}
