/*
 * STAND-IN for the Entratel utilities: the Italian BBAN check (CIN letter, ABI 5 digits, CAB
 * 5 digits, account 12 characters), with the public CIN algorithm. Answer: "0..." correct,
 * "1..." BBAN malformed, "2..." CIN wrong.
 */
package sogei.V9TJU000.utility;

public class Check_Cin
{
	static final int[] DISPARI = {1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6, 8, 12, 14, 16, 10, 22, 25, 24, 23};

	public String isCorrect(String bban)
	{
		String b = bban.trim().toUpperCase();
		if (!b.matches("[A-Z]\\d{10}[0-9A-Z]{12}")) return "1 BBAN non valido";
		int somma = 0;
		for (int i = 1; i < b.length(); i++)
		{
			char c = b.charAt(i);
			int v = Character.isDigit(c) ? c - '0' : c - 'A';
			somma += (i % 2 == 1) ? DISPARI[v] : v;
		}
		char cin = (char) ('A' + somma % 26);
		return cin == b.charAt(0) ? "0 BBAN corretto" : "2 CIN errato, atteso " + cin;
	}
}
