/*
 * Plain data holder for a title with an lid and three integer level values, set together by the
 * full constructor.
 */
package ac.bufslink.paradise;

class Word {

	int lid;
	String title;
	int level1;
	int level2;
	int level3;

	public Word() {

	}

	public Word(int lid, String title, int level1, int level2, int level3) {
		this.lid = lid;
		this.title = title;
		this.level1 = level1;
		this.level2 = level2;
		this.level3 = level3;
	}

}
