/*
 * Checks the pinyin conversion of CharacterParser and the breed sorting of CultivarHelper that
 * uses its sort letters, neither of which needs the server.
 */
package com.app.contacts;

import static org.junit.Assert.assertEquals;

import com.soldelor.app.AppTestSupport;
import com.soldelor.app.hepler.CultivarHelper;
import com.soldelor.app.request.BaseCultivarBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CharacterParserTest extends AppTestSupport {

	@Test
	public void sellingGivesToneLessPinyinAndKeepsOtherChars() {
		// Chinese characters become toneless pinyin joined without spaces, while the ASCII letter
		// and digit pass through unchanged.
		assertEquals("jinmaoa1", CharacterParser.getInstance().getSelling("金毛a1"));
	}

	@Test
	public void breedsSortByPinyinWithOthersFirst() {
		List<BaseCultivarBean> list = new ArrayList<BaseCultivarBean>();
		for (String name : new String[] { "哈士奇", "博美", "1号犬", "阿拉斯加", "巴哥", "柴犬" }) {
			BaseCultivarBean b = new BaseCultivarBean();
			b.setName(name);
			list.add(b);
		}
		StringBuilder order = new StringBuilder();
		for (BaseCultivarBean b : CultivarHelper.sortCultivarList(list)) {
			order.append(b.getSortLetters()).append(b.getName()).append(' ');
		}
		// The digit-led name gets "#" and comes first; within "B", 巴哥 (ba) precedes 博美 (bo) by
		// pinyin.
		assertEquals("#1号犬 A阿拉斯加 B巴哥 B博美 C柴犬 H哈士奇 ", order.toString());
	}
}
