/*
 * Keeps a stack of lists of base-data items for a ListView and filters the list on top of the
 * stack by a search key. Subclasses hand loaded data to setListAfterDataLoaded, which pushes the
 * list, fills each item's pinyin fields and shows it through the adapter. search matches the key
 * against each item's name, namePy and namePyAbbr. An empty key restores the top list instead.
 * init attaches the adapter once views are bound, then calls afterInit. afterInit,
 * onSearchResultCleared and onSearchNoResult are empty hooks for subclasses.
 */
package com.torlelio.doctormobile.task.background;

import android.widget.EditText;
import android.widget.ListView;

import com.torlelio.doctormobile.adapter.BaseDataAdapter;
import com.torlelio.doctormobile.model.BaseData;
import com.torlelio.doctormobile.service.http.BaseDataService;
import com.torlelio.doctormobile.util.PinYinUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.ViewById;

/**
 * 带搜索功能的基础数据列表
 *
 */
@EBean
public class BaseListSearchBaseDataTask {

    @ViewById
    protected EditText etSearch;

    @ViewById
    protected ListView listView;

    @Bean
    protected BaseDataService httpBaseDataService;

    /**
     * 列表 Adapter
     */
    @Bean
    protected BaseDataAdapter adapter;

    /**
     * 查询列表结果
     */
    protected List<BaseData> searchResultList = new ArrayList<BaseData>();

    /**
     * 当前数据列表加载的层级栈
     */
    protected List<List<? extends BaseData>> stack = new ArrayList<List<? extends BaseData>>();

    /**
     * 列表显示的基础数据
     * @param data
     */
    protected void setListData(List<? extends BaseData> data) {
        // The ListView only redraws after notifyDataSetChanged, so the new data must be set first.
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载完成后的数据及列表处理：入栈、转拼音、显示列表
     * @param result
     */
    protected void setListAfterDataLoaded(List<? extends BaseData> result) {
        if (result != null) {
            // The list reference itself is pushed, so the pinyin written on its items in the next
            // step is also seen through the stack.
            pushStack(result);
            convertPinyin(result);
            setListData(result);
        }
    }

    /**
     * 把基本数据对象中的中文字符转为拼音
     * @param data
     */
    protected void convertPinyin(List<? extends BaseData> data) {
        if (data != null) {
            for (BaseData item : data) {
                // Element 0 becomes namePy and element 1 becomes namePyAbbr, so the returned array
                // needs at least two entries; search reads both fields on every item.
                String[] py = PinYinUtils.convertPinYin(item.getName());
                item.setNamePy(py[0]);
                item.setNamePyAbbr(py[1]);
            }
        }
    }

    @AfterViews
    public void init() {
        listView.setAdapter(adapter);
        afterInit();
    }

    /**
     * Runs after the adapter is attached to the ListView, so an override can already fill the
     * list.
     */
    protected void afterInit() {

    }

    /**
     * 搜索过滤列表
     */
    public void search(String key) {
        // 关键字为空
        if (key.length() == 0) {
            searchKeyCleared();
            // The hook runs after searchKeyCleared has put the top list back on screen.
            onSearchResultCleared();
        } else {
            searchResultList.clear();
            // With an empty stack nothing is filtered and the displayed list is left unchanged.
            if (stack.size() != 0) {
                List<? extends BaseData> currentList = stack.get(stack.size() - 1);
                for (BaseData item : currentList) {
                    // The match is a case-sensitive substring test on any of the three strings;
                    // for example key "ab" matches an item whose name is "cab".
                    if (item.getNamePyAbbr().contains(key) || item.getNamePy().contains(key) || item.getName().contains(key)) {
                        searchResultList.add(item);
                    }
                }
                // The adapter is given searchResultList itself, the same object that the next
                // search or searchKeyCleared clears.
                setListData(searchResultList);
                // 搜索列表 为空
                if (searchResultList.size() == 0) {
                    // Called after the empty result list has been shown.
                    onSearchNoResult();
                }

            }
        }
    }

    /**
     * 搜索词被清除时，恢复原来的列表显示
     */
    public void searchKeyCleared() {
        if (stack.size() != 0) {
            List<? extends BaseData> currentList = stack.get(stack.size() - 1);
            setListData(currentList);
        }
        // Cleared only after the adapter has been switched back to the top list, so the adapter no
        // longer shows this list.
        searchResultList.clear();
    }

    /**
     * 入栈，如果存在下一级别列表
     * @param data 下一级别列表基础数据
     */
    protected void pushStack(List<? extends BaseData> data) {
        stack.add(data);
    }

    /**
     * 出栈，返回被移出的栈顶数据(如有)
     */
    protected List<? extends BaseData> popStack() {
        List<? extends BaseData> item = getStackTopData();
        if(item != null) {
            // The last element is removed only when the stack was non-empty, so popping an empty
            // stack returns null and changes nothing.
            stack.remove(stack.size() - 1);
        }
        return item;
    }

    /**
     * 读取列表栈顶的数据
     * @return 栈顶的列表数据，为空表示，使用根节点数据
     */
    protected List<? extends BaseData> getStackTopData() {
        // Null means the stack is empty, which callers treat as the root-level data.
        List<? extends BaseData> item = null;
        if (stack.size() > 0) {
            item = stack.get(stack.size() - 1);
        }
        return item;
    }

    /**
     * 出栈后读取列表栈顶的数据
     * @return 栈顶的列表数据，为空表示，使用根节点数据
     */
    protected List<? extends BaseData> getStackTopDataAfterPop() {
        // For example, with stack [A, B] this removes B and returns A; with stack [A] it removes A
        // and returns null.
        popStack();
        return getStackTopData();
    }

    protected void onSearchResultCleared() {

    }

    protected void onSearchNoResult() {

    }
}
