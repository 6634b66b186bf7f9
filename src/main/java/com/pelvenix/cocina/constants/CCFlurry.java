/*
 * String constants that name screens, search filters, recipe upload steps and recipe book tabs;
 * each value is a fixed lowercase label with its words joined by underscores.
 */
package com.pelvenix.cocina.constants;

public class CCFlurry {

    public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";

    //Splash
    public static final String SPLASH = "splash";

    //Destacados
    public static final String DESTACADOS ="destacados";
    /**
     * Search filter labels; BUSCADOR_INGREDIENTE holds the longer value
     * buscador_ingrediente_principal, so the value does not match the constant name.
     */
    public static final String BUSCADOR_TODAS ="buscador_todas";
    public static final String BUSCADOR_COCINERO ="buscador_cocinero";
    public static final String BUSCADOR_PLATO ="buscador_plato";
    public static final String BUSCADOR_INGREDIENTE ="buscador_ingrediente_principal";
    public static final String BUSCADOR_AMBIENTE ="buscador_ambiente";
    public static final String BUSCADOR_PROGRAMA ="buscador_programa";
    public static final String BUSCADOR_CANALCOCINA ="buscador_canal_cocina";


    //Buscador
    public static final String BUSCADOR = "buscador";

    public static final String BUSCADOR_COCINA ="buscador_cocina";

    public static final String BUSCADOR_USUARIOS ="buscador_usuarios";



    public static final String RESULTADOS_BUSQUEDA ="resultados_busqueda";
    public static final String ADD_RECETA ="subir_receta";
    /**
     * The six steps of the upload flow in order, then the confirmation step. Each label names what
     * the step covers (photo and name with diners, ingredients, preparation and so on), not its
     * number.
     */
    public static final String ADD_RECETA_PASO1 ="foto_nombre_comensales";
    public static final String ADD_RECETA_PASO2 ="ingrediente";
    public static final String ADD_RECETA_PASO3 ="preparacion";
    public static final String ADD_RECETA_PASO4 ="ingrediente_principal";
    public static final String ADD_RECETA_PASO5 ="tipo_de_plato";
    public static final String ADD_RECETA_PASO6 ="otros";
    public static final String ADD_RECETA_CONFIRMAR ="confirmar";







    /**
     * The recipe book screen and its two tabs, favourites and the user's own recipes.
     */
    public static final String RECETARIO ="mi_recetario";
    public static final String RECETARIO_FAVORITOS ="mis_favoritos";
    public static final String RECETARIO_MISRECETAS="mis_recetas";




    public static final String BUFFET ="buffet";
    public static final String OPCIONES ="opciones";

    public static final String DETALLE_RECETA ="detalle_receta";


}
