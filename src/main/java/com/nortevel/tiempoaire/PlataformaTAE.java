package com.nortevel.tiempoaire;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class PlataformaTAE {

	public final Integer pIdGpo;
	Context pContext;
	
	public static final int ID_TELCEL = 0;
	public static final int ID_MARCAS = 1;
	
	public final HashMap<String, String> params;
    public RespuestaTAE respuestaTAE;
    
    int param = 0;
	/**
	 * Constructor de Clase base
	 * @param context	Contexto físico
	 * @param idGpo		Indica el cliente de la red de recargas, utilizar las opciones ID_TELCEL ó ID_MARCAS
	 */
	public PlataformaTAE (Context context, int idGpo) {
		//Inicializa parámetros base para las llamadas
		pIdGpo = idGpo;
		pContext = context;
		
		respuestaTAE = new RespuestaTAE();
		
		//Se hará una lista de parametros que son más o menos iguales en todas las tecnologías, aunque 
		//posiblemente varie su nombre.
		//Exisitirán params de uso exclusivo de estas plataformas, por lo que al final de esta clase no se 
		//destruirán las preferencias.
		params = new HashMap<String, String>();
		
		String id_param = "";		//Indica el nombre de los parametros para la recuperación en preferences
		int num_params = 0;			//Número total de parámetros a almacenar
		ArrayList<String> tempParams = new ArrayList<String>();	//Parámetros predeterminados
		SharedPreferences prefs = context.getSharedPreferences("beltavel.apps.poslite_preferences", 
				Context.MODE_PRIVATE);
		
		if(pIdGpo == PlataformaTAE.ID_TELCEL)
			id_param = "ta_telcel_param";
		else
			id_param = "ta_marcas_param";
		
		//Busca devidamente los parámetros de cada tecnología....
		params.put("param", prefs.getString(id_param, "0"));
		switch (Integer.parseInt(params.get("param"))){
		//SOAP sobre HTTP
		case 0:
			//Se organiza por grupo, Telcel y Marcas Telcel
			if(pIdGpo == PlataformaTAE.ID_TELCEL) {
				//Default SOAP sobre HTTP 
				tempParams.add("http://ws.microrecargas.com:8080/soap/servlet/rpcrouter");
				tempParams.add("");			//User
				tempParams.add("");			//Password
				tempParams.add("");			//Id Distribuidor
				num_params = 4;
			} else {
				tempParams.add("http://ws.terecargamos.com:8888/soap/servlet/rpcrouter");
				tempParams.add("");			//User
				tempParams.add("");			//Password
				tempParams.add("");			//Id Distribuidor
				num_params = 4;
			}
			break;
		default:
			
			break;
		}
		
		for(int i=0; i < num_params; i++) {
			String tempS;
			tempS = id_param + Integer.toString(i+1);
			tempS = prefs.getString(tempS, tempParams.get(i));
			
			//Ambas ramas almacenan el valor tal como se leyó de preferences
			if (i == 2 || i == 3)
				params.put("param"+Integer.toString(i), tempS);
			else
				params.put("param"+Integer.toString(i), tempS);
		}
	}

	/**
	 * Obtiene todos los bancos disponibles
	 */
	public abstract ArrayList<BancosTAE> Bancos();
	
	/**
	 * Obtiene todos los productos de determinada categoria y subcategoria
	 */
	public abstract ArrayList<ProductoTAE> Productos(String categoria, String subcategoria);
	
	protected abstract boolean Saldo();
	public boolean Saldo_Ok() {
		return this.Saldo();
	}
	
    protected abstract boolean Recarga(String idProducto, String Monto, String telefono);
    public boolean Recarga_Ok(String idProducto, String Monto, String telefono){
    	return this.Recarga(idProducto, Monto, telefono);
    }
    
    protected abstract boolean RegistroDeposito(String Monto, String referencia, Date FechaHora, String Id_Banco);
    public boolean RegistroDeposito_Ok(String Monto, String referencia, Date FechaHora, String Id_Banco) {
    	return this.RegistroDeposito(Monto, referencia, FechaHora, Id_Banco);
    }
    
	String getElementValue( Node elem ) {
		Node kid;
	     if( elem != null) {
	    	  if (elem.hasChildNodes()) {
	    		  for( kid = elem.getFirstChild(); kid != null; kid = kid.getNextSibling() ){
	    			  if(kid.getNodeType() == Node.TEXT_NODE ){
	    				  return kid.getNodeValue();
	    			  }
	    		  }
	    	  }
	     }
	     return "";
    }
    
	String getValue(Element item, String str ) {
	    NodeList n = item.getElementsByTagName(str);
	    return this.getElementValue(n.item(0));
	}
	
}
