/*
 * Plain data holder: a lid, a title, four level ints, a uid string and four trailing ints.
 * JsonParser fills one per "question" entry, passing uid "user" and zero for the trailing four.
 */
package ac.bufslink.paradise;

/**
 * 학습중인 강좌
 *
 */

class Lecture
{
	int lid;
	String title;
	int level1;
	int level2;
	int level3;
	int level4;
	String uid="";
	int passed;
	int passdate;
	int sendop;
	int senddate;


	public Lecture() { };
	
	public Lecture(int lid, String title, int level1, int level2, int level3,
			int level4, String uid, int passed, int passdate, int sendop, int senddate)
	{
		super();
		this.lid = lid;
		this.title = title;
		this.level1 = level1;
		this.level2 = level2;
		this.level3 = level3;
		this.level4 = level4;
		this.uid = uid;
		this.passed = passed;
		this.passdate = passdate;
		this.sendop = sendop;
		this.senddate = senddate;
	}
}
