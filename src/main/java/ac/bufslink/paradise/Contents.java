/*
 * Holds one sentence row: its cid, lid and lan values, and its Korean and foreign-language text.
 */
package ac.bufslink.paradise;

/**
 * 강좌의 문장 (한국어와 외국어)
 */

class Contents
{
	int cid;
	int lid;
	String lan;
	String korean;
	String foreignlan;


	public Contents() { };

	public Contents(int cid, int lid, String lan, String korean, String foreignlan)
	{
		super();
		this.cid = cid;
		this.lid = lid;
		this.lan = lan;
		this.korean = korean;
		this.foreignlan = foreignlan;
	}
}
