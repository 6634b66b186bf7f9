/*
 * Shows a list of recipes in one of two modes, chosen by recoverDestacados before the fragment is
 * attached. In featured mode it reuses the featured list held by WSManager, or fetches it once
 * from the web service and then builds the list. In the other mode it builds the list straight
 * away. Tapping a recipe fetches its detail in the background and opens DetalleReceta. Tapping the
 * extra row after the last recipe, or the adapter's "more" button, runs a local database search,
 * appends the rows and widens the limit. arrayRecetas, limit and scrollPosition are shared between
 * the UI callbacks and the tasks. onViewCreated must open the database and create the adapter
 * before configurarVista runs.
 */
package com.pelvenix.cocina.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvenix.cocina.AlmanacSQLiteDatabaseAdapter;
import com.pelvenix.cocina.CanalCocinaActivity;
import com.pelvenix.cocina.DataBaseManager;
import com.pelvenix.cocina.DetalleReceta;
import com.pelvenix.cocina.R;
import com.pelvenix.cocina.adapters.RecetasAdapter;
import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.utils.LogCanal;
import com.pelvenix.cocina.webservice.WSException;
import com.pelvenix.cocina.webservice.WSManager;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class DestacadosFragment extends Fragment {

    private ListView recetas;
    /**
     * The list shown by the adapter; searchAsync appends to it and the featured path replaces it
     * with the list read from WSManager.
     */
    private ArrayList<Receta> arrayRecetas;
    private RecetasAdapter recAdapter;
    private LruCache mMemoryCache;
    Typeface helvetica, boldHelvetica;
    TextView numRecetas;
    ImageButton menu;
    /**
     * Chooses the mode; set through getNewInstance or setRecoverDestacados before the view is
     * created.
     */
    private boolean recoverDestacados;
    // Se usan para generar Query para la búsqueda
    private String ingrediente = "", plato = "", ambiente = "", cocina = "", cocinero = "", programa = "", text = "";
    /**
     * limit is sent to each search and grows by 30 after each non-null result, so successive loads
     * ask for 30, 60, 90 rows.
     */
    private Integer seccion = 1, limit = 30;
    private Boolean menuEnabled = true;
    /**
     * Difficulty and time filters, created empty in onViewCreated; only the first time value is
     * read in the buffet path.
     */
    private ArrayList<Integer> dif, time;
    private int numRec = 0;
    /**
     * Position of the last tapped row, restored after the adapter is rebound so returning from an
     * error keeps the list in place.
     */
    private int scrollPosition = 0;
    private String titulo;
    private SQLiteDatabase db;
    private DataBaseManager dbm;
    /**
     * Selects which DataBaseManager query searchAsync runs.
     */
    private boolean from_buffet = false;

    public static DestacadosFragment getNewInstance(boolean recoverDestacados) {
        DestacadosFragment frag = new DestacadosFragment();
        frag.setRecoverDestacados(recoverDestacados);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((CanalCocinaActivity) getActivity()).selectCofigurationActionBar(this, CanalCocinaActivity.CanalCocinaActionBar.DESTACADOS, false);
        return inflater.inflate(R.layout.resultadoslayout, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The writable database from the shared adapter backs dbm, which every local search goes
        // through.
        final AlmanacSQLiteDatabaseAdapter dbAdapter = AlmanacSQLiteDatabaseAdapter.getInstance(getActivity(), "canalcocinadatabase191113.sqlite");
        db = dbAdapter.getWritableDatabase();
        dbm = new DataBaseManager(getActivity(), db);
        helvetica = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue.ttf");
        boldHelvetica = Typeface.createFromAsset(
                getActivity().getAssets(), "HelveticaNeueBold.ttf");
        dif = new ArrayList<Integer>();
        time = new ArrayList<Integer>();
        // Created before either branch so configurarVista always has an adapter to bind, even when
        // it runs later from getDestacadosAsync.
        this.recAdapter = new RecetasAdapter(getActivity(), false);
        if (!recoverDestacados) {
            WSManager.getInstance().trackEvent("resultados_busqueda");
            configurarVista();

        } else {
            // With no cached featured list the view is built in getDestacadosAsync.onPostExecute
            // once the fetch ends, not here.
            if (WSManager.getInstance().getArrayDestacados() == null) {
                new getDestacadosAsync().execute(); // Obtenemos destacados por primera vez
            } else {
                arrayRecetas = WSManager.getInstance().getArrayDestacados();
                try {
                    // Any exception reading the size leaves numRec at 0.
                    numRec = arrayRecetas.size();
                } catch (Exception e) {
                    numRec = 0;
                }
                configurarVista();
            }
            // Tracked whether the featured list came from the cache or a fetch.
            WSManager.getInstance().trackEvent("destacados");
        }
    }
    /**
     * Método que coloca los elementos gráficos (imágenes) de la vista
     */
    public void configurarVista() {
        // set numero recetas
        this.numRecetas = (TextView) getActivity().findViewById(R.id.numerorecetas);
        numRecetas.setTypeface(helvetica);
        // A count of exactly 1 uses the singular string; any other count, including 0, becomes the
        // number followed by the plural string.
        if (WSManager.getInstance().getNumRecetas() == 1) {
            numRecetas.setText(getActivity().getResources().getString(R.string.unareceta));
        } else {
            numRecetas.setText(WSManager.getInstance().getNumRecetas() + " " + getActivity().getResources().getString(R.string.recetas));
        }
        // In featured mode the label shows the list's own size instead, e.g. 12 recipes give "12 "
        // plus the plural string.
        if (recoverDestacados && arrayRecetas != null) {
            numRecetas.setText(arrayRecetas.size() + " " + getActivity().getResources().getString(R.string.recetas));
        }

        // ListView de resultados
        recetas = (ListView) getActivity().findViewById(R.id.resultados_list);
        recetas.setVerticalFadingEdgeEnabled(false);
        recetas.setCacheColorHint(0);
        recAdapter.setArrayRecetas(arrayRecetas);
        recetas.setAdapter(recAdapter);
        // Para restaurar scroll position
        recetas.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the selection is applied after the new adapter has been laid out; set
                // directly it could be lost.
                recetas.setSelection(scrollPosition);
            }
        });
        recetas.setFadingEdgeLength(-1);
        // Each cell carries its position as its tag; a position equal to the list size is the
        // extra "load more" row.
        recAdapter.setCellClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Obtenemos la posicion del elemento en la lista
                Integer position = (Integer) v.getTag();
                // Si clickamos sobre una receta
                scrollPosition = position;
                // With 30 recipes, positions 0 to 29 open a detail, 30 loads more and any higher
                // position does nothing.
                if (position < arrayRecetas.size()) {
                    // Obtenemos la receta y hacemos el ws con el id de la receta para obtener los datos del detalle
                    new getDetalleReceta().execute(arrayRecetas.get(position));

                    // Si clickamos sobre el elemento "cargar mas resultados"
                } else if (position == arrayRecetas.size()) {
                    // Counts load-more requests on the adapter before the search starts.
                    recAdapter.timesUpdate = recAdapter.timesUpdate + 1;
                    new searchAsync().execute(seccion, text, ingrediente, plato, ambiente, cocina, cocinero, programa, dif, time, limit);

                }
            }
        });

        // The adapter's "more" button triggers the same search as the extra row.
        recAdapter.setMasClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                recAdapter.timesUpdate = recAdapter.timesUpdate + 1;
                new searchAsync().execute(seccion, text, ingrediente, plato, ambiente, cocina, cocinero, programa, dif, time, limit);
            }
        });

        // Row taps from the ListView itself follow the same rules as the cell listener above.
        recetas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Si clickamos sobre una receta
                scrollPosition = position;
                if (position < arrayRecetas.size()) {
                    // Obtenemos la receta y hacemos el ws con el id de la receta para obtener los datos del detalle
                    new getDetalleReceta().execute(arrayRecetas.get(position));
                    // Si clickamos sobre el elemento "cargar mas resultados"
                } else if (position == arrayRecetas.size()) {
                    recAdapter.timesUpdate = recAdapter.timesUpdate + 1;
                    new searchAsync().execute(seccion, text, ingrediente, plato, ambiente, cocina, cocinero, programa, dif, time, limit);
                }
            }
        });

        recetas.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (recetas.getLastVisiblePosition() != recAdapter.getCount() - 1 && recetas.getFirstVisiblePosition() == 0) {

                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }


    /**
     * Returns the fragment so the call can be chained, as getNewInstance does.
     */
    public DestacadosFragment setRecoverDestacados(boolean recoverDestacados) {
        this.recoverDestacados = recoverDestacados;
        return this;
    }

    /**
     * Parameters are positional: 0 is the section, 1 to 7 are text filters read with toString, 8
     * and 9 are the difficulty and time lists, and 10 is the limit parsed from its string form.
     */
    public class searchAsync extends AsyncTask<Object, Void, ArrayList<Receta>> {
        /**
         * Built with the task, so the task must be created while the fragment is attached to an
         * activity.
         */
        ProgressDialog progress = new ProgressDialog(getActivity());

        public void onPreExecute() {
            progress.show();
        }


        @Override
        protected ArrayList<Receta> doInBackground(Object... params) {
            ArrayList<Receta> arrayRecetasOffset = null;
            // The normal path passes every filter from the parameters; the buffet path reads
            // ingredient, dish, time and limit from the fields instead.
            if (!from_buffet) {
                arrayRecetasOffset = dbm.searchBusqueda((Integer) params[0], params[1].toString(), params[2].toString(), params[3].toString(), params[4].toString(), params[5].toString(), params[6].toString(), params[7].toString(), (ArrayList<Integer>) params[8], (ArrayList<Integer>) params[9], Integer.parseInt(params[10].toString()));
            } else {
                String tiempo = "";
                try {
                    // Maps the first time value 0 to 3 to a label; any other value leaves tiempo
                    // empty, and an empty list throws, which is caught and also leaves it empty.
                    switch (time.get(0)) {
                        case 0:
                            tiempo = "Todos";
                            break;
                        case 1:
                            tiempo = "Mucho";
                            break;
                        case 2:
                            tiempo = "Medio";
                            break;
                        case 3:
                            tiempo = "Poco";
                            break;
                    }
                } catch (Exception e) {
                }
                arrayRecetasOffset = dbm.getResultadosBusqueda(ingrediente, plato, tiempo.toString(), limit);
            }
            return arrayRecetasOffset;
        }

        public void onPostExecute(ArrayList<Receta> res) {
            // A null result leaves the list and the limit unchanged; the dialog closes either way.
            if (res != null) {
                // Necesario para actualizar el arraylist dentro del adapter
                arrayRecetas.addAll(res);
                recAdapter.setArrayRecetas(arrayRecetas);
                // Avisamos de que la información ha cambiado
                recAdapter.notifyDataSetChanged();
                // Mensaje de log
                LogCanal.w("", "CURSOR count - " + recAdapter.getCount());
                // Aumentamos el limit
                limit = limit + 30;
            }
            progress.dismiss();
        }
    }

    // Hilo que obtiene el detalle de la receta
    public class getDetalleReceta extends AsyncTask<Receta, Void, Receta> {
        /**
         * Created in onPreExecute, which runs on the UI thread before the task's background work.
         */
        ProgressDialog dialog;

        public void onPreExecute() {
            // Mostramos el dialog de cargando
            dialog = new ProgressDialog(getActivity());
            dialog.show();
            // Cleared while a detail is loading and set back in onPostExecute whatever the
            // outcome.
            menuEnabled = false;
        }

        @Override
        protected Receta doInBackground(Receta... params) {
            try {
                // Any of the three caught exceptions ends in a null result, which onPostExecute
                // treats as a connection error.
                return WSManager.getInstance().getDetalleReceta(params[0]);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (WSException e) {
                e.printStackTrace();
            }
            return null;
        }

        public void onPostExecute(Receta res) {
            menuEnabled = true;
            dialog.dismiss();
            // Nothing is shown or opened once the user has left this screen.
            if (getActivity() == null) return;
            // Si hay un error en la conexion se mostraría el error
            if (res == null) {
                WSManager.getInstance().showError(getActivity(), getActivity().getResources().getString(R.string.errordetallereceta));
                // Rebinds the list after the error so it is shown again at scrollPosition.
                configurarVista(); // Mostramos los resultados otra vez
                // Sino pasa a la activity detalle
            } else {
                Intent intent = new Intent(getActivity(), DetalleReceta.class);
                // The recipe travels as an intent extra, so Receta has to be Serializable or
                // Parcelable for this call to compile.
                intent.putExtra("receta", res);
                startActivity(intent);
            }
        }

    }

    public class getDestacadosAsync extends AsyncTask<Void, Void, ArrayList<Receta>> {
        /**
         * Only a WSException sets this message; other failures leave it empty and give a null
         * result.
         */
        String error = "";


        @Override
        protected ArrayList<Receta> doInBackground(Void... params) {
            try {
                return WSManager.getInstance().getDestacados();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (WSException e) {
                error = e.getMessage();
                e.printStackTrace();
            }
            return null;
        }

        public void onPostExecute(ArrayList<Receta> res) {
            if (res != null) {
                // Prints each fetched name to standard output.
                for (Receta re : res) {
                    System.out.println("Receta " + re.getName());
                }
            }
            // Si hay error en la conexión se lanza un dialog
            if (error.equals("")) {
                // Comprobamos si la activity sigue activa por si su usuario fue a otra activity antes de que termine el hilo
                if (WSManager.getInstance().getOpenActivities().size() > 0) {
                    // Only a non-empty result replaces the cached list; null or empty keeps the
                    // previous cache, which may still be null.
                    if (res != null && res.size() > 0) { // Seteamos los resultados en caso de que haya
                        WSManager.getInstance().setDestacados(res);
                    }
                    // Obtenemos el array de destacados de WSMANAGER
                    arrayRecetas = WSManager.getInstance().getArrayDestacados();
                    try {
                        numRec = arrayRecetas.size();
                    } catch (Exception e) {
                        numRec = 0;
                    }
                }
            } else if (getActivity() != null) {
                // Not cancelable, so the user must press OK, which opens CanalCocinaActivity.
                final AlertDialog.Builder guardar = new AlertDialog.Builder(getActivity());
                guardar.setMessage(error);
                guardar.setCancelable(false);
                guardar.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // volver  a main
                        Intent intent = new Intent(getActivity(), CanalCocinaActivity.class);
                        startActivity(intent);
                    }
                });

                AlertDialog alert = guardar.create();
                alert.show();
            }
            // This runs on every path, including errors and when no activity was open, unless the
            // user has left this screen.
            if (getActivity() != null) configurarVista(); // Configuramos la vista siempre
        }
    }

}
