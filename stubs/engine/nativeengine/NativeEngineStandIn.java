package nativeengine;

import com.belterex.MOMGame.UE3JavaApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's native engine under Robolectric, a shadow of UE3JavaApp: it receives the
 * native callbacks, prints each call with its arguments, one line a call (line breaks and tabs in an
 * argument written as \n and \t), and keeps the lines in calls for tests to read.
 */
@Implements(UE3JavaApp.class)
public class NativeEngineStandIn extends ShadowActivity
{
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	protected void NativeCallback_PurchaseComplete(boolean bSuccess, String ProductID, String Receipt)
	{
		record("NativeCallback_PurchaseComplete", bSuccess, ProductID, Receipt);
	}

	@Implementation
	protected void NativeCallback_ConsumeComplete(boolean bSuccess, String ProductID, String Receipt)
	{
		record("NativeCallback_ConsumeComplete", bSuccess, ProductID, Receipt);
	}

	@Implementation
	protected void NativeCallback_ProcessProductList(int NumProducts, String[] ProductIDs, String[] Titles, String[] Descriptions, String[] Prices, String[] CurrencyCodes)
	{
		record("NativeCallback_ProcessProductList", NumProducts, ProductIDs, Titles, Descriptions, Prices, CurrencyCodes);
	}

	@Implementation
	protected static void NativeCallback_ProcessHttpResponse(int Code, String[] HeaderNames, String[] HeaderValues, String Content, int RequestNumber)
	{
		record("NativeCallback_ProcessHttpResponse", Code, HeaderNames, HeaderValues, Content, RequestNumber);
	}

	private static void record(String name, Object... args)
	{
		StringBuilder line = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++)
		{
			line.append(i > 0 ? ", " : "").append(args[i] instanceof Object[] ? Arrays.toString((Object[]) args[i]) : args[i]);
		}
		String call = line.append(')').toString().replace("\n", "\\n").replace("\t", "\\t");
		System.out.println(call);
		calls.add(call);
	}
}
