/*
 * Plain holder for one record; the five-argument constructor sets every field except pid, which
 * then stays 0.
 */
package ac.bufslink.paradise;

/**
 * 즐겨찾기 강좌
 */

class Favorite
{
	int pid;
	int lid;
	String lan;
	String uid;
	int division;
	int regdate;


	public Favorite() {
	}

	public Favorite(int lid, String lan, String uid, int division, int regdate)
	{
		super();
		this.lid = lid;
		this.lan = lan;
		this.uid = uid;
		this.division = division;
		this.regdate = regdate;
	}

}
