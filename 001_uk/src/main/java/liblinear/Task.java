/*
 * Updates one class block of a depth row in rand_matrix. The shrink_size entries starting at
 * c*shrink_size are scaled by beta times that class's prediction, then, past depth 1, summed with
 * the previous row, and added into val.
 */
package liblinear;

class Task {
	double beta;
	double[][] pred_values;
	double[][] rand_matrix;
	double[] val;
	int shrink_size;
	int c;
	int depth;

	public Task(double beta, double[][] pred_values, double[][] rand_matrix,
			double[] val, int shrink_size, int c, int depth) {
		this.beta = beta;
		this.pred_values = pred_values;
		this.rand_matrix = rand_matrix;
		this.val = val;
		this.shrink_size = shrink_size;
		this.c = c;
		this.depth = depth;
	}
	
	public void run() {
		for (int fidx=0; fidx<shrink_size; fidx++) {
			rand_matrix[depth-1][c*shrink_size+fidx] *= beta * pred_values[depth-1][c];
			if (depth > 1)
				rand_matrix[depth-1][c*shrink_size+fidx] += rand_matrix[depth-2][c*shrink_size+fidx];
			val[fidx] += rand_matrix[depth-1][c*shrink_size+fidx];
		}
	}
}
