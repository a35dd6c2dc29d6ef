/*
 * Holds one shelf entry, a book or a folder; fastjson serializes only its name and type. getPinyin
 * computes the name's pinyin on first use and caches it.
 */
package app.bookshelf;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;

/**
 * 书架实体 书籍或文件夹
 */
public class ShelfItem {
	// 书架数据
	@JSONField(name = "name")
	public String name;
	//条目类型
	@JSONField(name = "type")
	public int type;

	@JSONField(serialize = false)
	public int format;

	@JSONField(serialize = false)
	public int order;

	@JSONField(serialize = false)
	public int flags;

	// Order inside its folder
	@JSONField(serialize = false)
	public int count;

	//名称的拼音，首次读取时生成
	@JSONField(serialize = false)
	public String pinyin;

	@SuppressWarnings("unused")
	public String getPinyin() {
		// An empty result is computed again on the next call.
		if(TextUtils.isEmpty(pinyin)) pinyin = SearchLocalBookUtil.getPinYin(name);
		return pinyin;
	}
}
