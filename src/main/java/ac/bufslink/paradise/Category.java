/*
 * Holds one course category row: its own number, the large, middle, small and detailed level
 * numbers, and its display name.
 */
package ac.bufslink.paradise;

/**
 * 강좌 분류 (대, 중, 소, 세부)
 */

class Category
{
	int cateno;
	int largeno;
	int middleno;
	int smallno;
	int minino;
	String catename;


	public Category() { };

	public Category(int cateno, int largeno, int middleno, int smallno, int minino, String catename)
	{
		super();
		this.cateno = cateno;
		this.largeno = largeno;
		this.middleno = middleno;
		this.smallno = smallno;
		this.minino = minino;
		this.catename = catename;
	}
}
