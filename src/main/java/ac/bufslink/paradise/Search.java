/*
 * Plain data holder for a search keyword with a uid and regdate; no constructor sets pid.
 */
package ac.bufslink.paradise;

class Search {

	String uid;
	String keyword;
	int pid;
	int regdate;

	public Search() {

	}

	public Search(String uid, String keyword, int regdate) {
		this.uid = uid;
		this.keyword = keyword;
		this.regdate = regdate;
	}
}
