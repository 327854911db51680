/*
 * Trains and applies a random-forest classifier over rows of doubles whose slot at index xN holds
 * a class label counted from 1. Rows are collected with add or addXnY: the first row fixes the
 * feature count xN, and later rows raise yN to the largest label seen. train builds numTrees DTree
 * objects in a fixed thread pool, each grown on its own bootstrap sample and scored on its
 * out-of-bag rows, and then averages the trees' permutation importances. Each tree splits nodes
 * recursively by entropy gain over Ms randomly drawn attributes, and then drops its per-node index
 * lists. predict gives one vote per tree and returns the winning class counted from 0, while
 * saveModel and loadModel write and read the tree shapes in preorder.
 */
package libsvm;

import PaC.FileUtil;
import PaC.ListFast;
import PaC.StringUtil;
import PaC.ThreadUtil;

import Sr.Classification;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 随机森林的分类
 */
public class RandomForest3 implements Classification.Classification2Interface {
    /** 标签值y的个数 */
    private int yN;
    /** 需要分类的特征的数目.(即数组传入add参数的长度) */
    private int xN;
    /** 每个节点特征数量(M < N) */
    private int Ms;

    /**
     * Fixed at construction and used as the divisor in CalcImportances; loadModel resizes trees
     * from the file's count but leaves this value unchanged.
     */
    private final int numTrees;// 决策树数量
    /**
     * The CreateTree task for tree number t fills slot t-1, so the array is complete only after
     * awaitTermination in train returns.
     */
    private DTree[] trees;// 决策树
    /**
     * Average permutation score per attribute index 0..xN-1, filled by CalcImportances.
     */
    private int[] importances;// 各属性的重要性
    /** 预测时各类别的票数缓冲 */
    int[] predictYA;

    /** true表示该分类器训练完毕  */
    private boolean isInit;
    /** 初始为空: RandomForest(), 伴随 add()/addXnY() 变非空; 于 clear() 清空 */
    private ArrayList<double[]> trainData;

    private double update;
    private double progress;
    private double error;// 误差

    /**
     * 决策树
     */
    private static final class DTree {
        /** 决策树的ID  */
        private final int indexDTree;
        /** 训练集数据  */
        private ArrayList<double[]> trainDataList;
        /** 预测正确的数量  */
        private int correct;
        /** 属性的重要度  */
        private final int[] importances;
        /** 树的根节点  */
        private TreeNode root;
        /**
         * Back-reference that gives the tree read access to xN, yN and Ms; nodes are sized from
         * these shared counts, so they must not change while trees grow.
         */
        private final RandomForest3 forest;

        private static final int MIN_NODE_SIZE = 5;
        /** 分裂点多于此值才使用 INDEX_SKIP  */
        private static final int MIN_SIZE_TO_CHECK_EACH = 10;
        /** 分裂点过多时, 每隔多少个索引判断一次  */
        private static final int INDEX_SKIP = 2;

        /** 树的节点  */
        private class TreeNode implements Cloneable {
            /** 叶子节点  */
            private boolean isLeaf;
            /** 左孩子节点  */
            private TreeNode left;
            // 右孩子节点
            private TreeNode right;
            // 分裂属性的编号
            private int splitAttributeM;
            // 该节点的类别, 只对叶子节点有效
            private int Class = Integer.MIN_VALUE / 4;
            // 该节点的索引
            private ListFast.ListInt data;
            // 分裂的值.即<=该值的数据将被分到左侧.
            private double splitValue;
            /** 树的层数(1,2,3,..., TreeDepth)  */
            private int generation;
            /** (多个属性-下标)属性数组, 包含了该节点(data)的可用属性(索引i), 节点分裂后此值减一  */
            private ListFast.ListInt attrArr;

            // 节点初始化
            public TreeNode() {
                // A new node starts as an internal node with no children and -99 split markers;
                // RecursiveSplit or read overwrites them, and generation 1 marks a root.
                this.isLeaf = false;
                this.left = null;
                this.right = null;

                this.splitAttributeM = -99;
                this.splitValue = -99;

                this.generation = 1;
            }

            /**
             * Recursively copies isLeaf, the split attribute, the split value and the class into
             * each non-null child; the index lists data and attrArr stay null in the copy.
             */
            @Override
            public TreeNode clone() {
                TreeNode treeCopy = new TreeNode();

                treeCopy.isLeaf = this.isLeaf;
                if (this.left != null) {
                    treeCopy.left = this.left.clone();
                }
                if (this.right != null) {
                    treeCopy.right = this.right.clone();
                }
                treeCopy.splitAttributeM = this.splitAttributeM;
                treeCopy.Class = this.Class;
                treeCopy.splitValue = this.splitValue;

                return treeCopy;
            }

            /**
             * 保存模型
             * @param osl
             * @throws IOException
             */
            public void write(FileUtil.OutputStreamLen osl) throws IOException {
                // Writes the tree in preorder: the node's fields in a fixed order, then for each
                // child a presence flag followed by that child's whole subtree; read must consume
                // the values in exactly this order.
                osl.write(this.isLeaf);// 1
                osl.write(this.splitAttributeM);// 4
                osl.write(this.Class);// 4
                osl.write(this.splitValue);// 8
                osl.write(this.generation);// 4
                if (this.left != null) {
                    osl.write(true);// 1
                    this.left.write(osl);
                } else {
                    osl.write(false);
                }
                if (this.right != null) {
                    osl.write(true);
                    this.right.write(osl);
                } else {
                    osl.write(false);
                }
            }

            /**
             * 加载模型
             * @param isl
             * @throws IOException
             */
            public void read(FileUtil.InputStreamLen isl) throws IOException {
                // Mirrors write field by field; a true flag means a child subtree follows at once,
                // so the recursion rebuilds the same shape, and any change in order would misalign
                // every later value.
                this.isLeaf = isl.readBoolean();
                this.splitAttributeM = isl.readInt();
                this.Class = isl.readInt();
                this.splitValue = isl.readDouble();
                this.generation = isl.readInt();
                if (isl.readBoolean()) {
                    this.left = new TreeNode();
                    this.left.read(isl);
                } else {
                    this.left = null;
                }
                if (isl.readBoolean()) {
                    this.right = new TreeNode();
                    this.right.read(isl);
                } else {
                    this.right = null;
                }
            }

        }

        /**
         * 构造函数只用于加载模型
         * @param forest 决策树所属的森林
         * @param num 当前的是第几颗树
         */
        public DTree(RandomForest3 forest, int num) {
            // Used by loadModel, which sets root afterwards; trainDataList stays unset, and
            // importances is sized from forest.xN, so xN must already be read.
            this.forest = forest;
            this.importances = new int[forest.xN];
            this.indexDTree = num;
        }

        /**
         * 构造函数
         * @param train_Data 训练集{xy}, 这里被赋给 trainDataList
         * @param forest 母森林,也是实际分类器
         * @param num 这是森林的第第几棵树
         */
        private DTree(ArrayList<double[]> train_Data, RandomForest3 forest, int num) {
            // The list is the forest's shared list, not a copy; all trees read it at the same
            // time, and every index list in this tree holds positions into it.
            this.trainDataList = train_Data;
            this.forest = forest;

            int testN = train_Data.size();
            this.importances = new int[forest.xN];
            this.indexDTree = num;

            // *1, bootstrap sample
            ListFast.ListInt trainIndexA = new ListFast.ListInt(testN);
            // N/2 is only an initial capacity; about 37% of rows (1-1/e) are expected to be left
            // out of a bootstrap sample of size N.
            ListFast.ListInt testIndexA = new ListFast.ListInt(testN / 2);
            bootStrapSample(train_Data, trainIndexA, testIndexA);

            // 创建决策树
            correct = 0;
            // createTree must come first because the out-of-bag scoring walks root; FlushData then
            // frees the per-node index lists, which prediction does not read.
            root = createTree(trainIndexA);
            // 通过扰乱属性数据, 来计算误差; 并且累加每个属性对误差的 影响(-- importances[i])
            CalcTreeVariableImportanceAndError(testIndexA);
            // 冲掉模型的训练数据(减少内存消耗)
            FlushData(this.root);
        }

        /** 检验各个属性对预测的影响(也就是随机打乱某个属性的数据然后计算成功数), 然后累加到importances[m]  */
        private void CalcTreeVariableImportanceAndError(ListFast.ListInt testDataIndexList) {
            // 决策树能正确分类的数量, 也就是预测正确的多寡
            correct = calcTreeErrorRate(testDataIndexList);

            // The loop below treats the buffer as rows of width xN+1 laid end to end: the features
            // first, then the label in the last slot.
            ListFast.DoubleArrayList srcDal = new ListFast.DoubleArrayList(
                    trainDataList, testDataIndexList, forest.xN + 1);
            ListFast.DoubleArrayList test = null;
            // For each attribute m, a copy with column m shuffled is scored, and the fall in
            // correct predictions is added to importances[m]; for example, 40 correct before and
            // 31 after adds 9, and a negative result means the shuffle helped by chance.
            for (int m = 0, xn = forest.xN; m < xn; m++) {
                // 随机打乱第m个属性的数据
                test = srcDal.copyRandomlyX(test, m);

                double[] da = test.da();
                int correctAfterPermute = 0;
                // i always points at a row start; predictY reads the row in place, then i += w
                // moves to the next row, so da[i-1] is the label of the row just scored (with w=5,
                // the first label is da[4] and the next row starts at 5).
                for (int i = 0, w = test.width(), len = test.len() * w; i < len;) {
                    int pre_label = predictY(da, i);
                    if (pre_label == ((int) da[(i += w) - 1])) {
                        correctAfterPermute++;
                    }
                }

                importances[m] += correct - correctAfterPermute;
            }
        }

        /** 计算xy数据的预测结果与实际结果比较的成功数  */
        public int calcTreeErrorRate(ArrayList<double[]> testXnYData) {
            // Compares each prediction with the row's last element and prints the accuracy; an
            // empty list prints 0% instead of dividing by zero.
            int correct = 0;

            for (double[] doubles : testXnYData) {
                int pre_label = predictY(doubles);
                int actual_label = (int) doubles[doubles.length - 1];
                // 统计预测分类正确的数量
                if (pre_label == actual_label) {
                    correct++;
                }
            }

            int len = testXnYData.size();
            System.out.println("[" + indexDTree + "]决策树: 测试数据准确的数量" + (correct) + "/总数" + len + ". 准确率"
                    + StringUtil.toString2d(len == 0 ? 0 : (correct * 100.0 / len)) + "%");

            return correct;
        }

        /**
         * 计算测试数据的准确率: 比较预测的值和实际的值
         * @param testDataIndexList 计算用到的数据, 每个元素是一个具有 xy的行向量
         * @return 返回预测正确的数量
         */
        private int calcTreeErrorRate(ListFast.ListInt testDataIndexList) {
            // Reads the label at index xN, the layout that add builds, and looks each row up
            // through the index list instead of copying it.
            int correct = 0;
            for (int i = 0, len = testDataIndexList.size(); i < len; i++) {
                double[] xy = getXnY(testDataIndexList.getF(i));

                int pre_label = predictY(xy);
                int actual_label = (int) xy[forest.xN];
                // 统计预测分类正确的数量
                if (pre_label == actual_label) {
                    correct++;
                }
            }

            int len = testDataIndexList.size();
            System.out.println("[" + indexDTree + "]决策树: 测试数据准确的数量" + (correct) + "/总数" + len + ". 准确率"
                    + StringUtil.toString2d(len == 0 ? 0 : (correct * 100.0 / len)) + "%");

            return correct;
        }

        /**
         * 预测y的类
         * @return 某类别数值. 从1开始
         */
        public int predictY(double[] xa) {
            // The result is the leaf's stored class, counted from 1 like the training labels.
            return predictY(xa, 0);
        }

        /**
         * Descends from root: the value at off+splitAttributeM that is <= splitValue goes left,
         * otherwise right, until a leaf is reached; off lets a flat buffer of many rows be read
         * without copying.
         */
        private int predictY(double[] xa, int off) {
            TreeNode evalNode = root;
            while (!evalNode.isLeaf) {
                if (xa[off + evalNode.splitAttributeM] <= evalNode.splitValue) {
                    evalNode = evalNode.left;
                } else {
                    evalNode = evalNode.right;
                }
            }

            return evalNode.Class;
        }

        /** 对DTree, 相对于 getXnY()获取 double[], getClass() 获取 class  */
        private double[] getXnY(int i) {
            // i is a row position in trainDataList, not a position within a node's index list.
            return trainDataList.get(i);
        }

        /** 对DTree, 相对于 getXnY()获取 double[], getClass() 获取 class  */
        private int getClass(int i) {
            // Returns the label stored at index xN, counted from 1.
            return (int) trainDataList.get(i)[forest.xN];
        }

        /** 让此树开始学习  */
        private TreeNode createTree(ListFast.ListInt train) {
            // The root takes ownership of the bootstrap index list, which RecursiveSplit sorts in
            // place and partitions into children.
            TreeNode root = new TreeNode();
            if (train == null) {
                StringUtil.printStackTrace();
            }
            root.data = train;

            RecursiveSplit(root);

            return root;
        }

        /**
         * 简单的引用封装, 用于保存最大值e, 以方便{@link #RecursiveSplit(TreeNode)}
         */
        private class DoubleWrap {
            /**
             * A single instance is shared by every CheckPosition call for one node, so the best
             * gain found across all attributes and cut points is kept.
             */
            public double d;

            public DoubleWrap(double d) {
                this.d = d;
            }
        }

        /**
         * 使用信息增益选择分裂属性, 递归分裂节点
         * @param parent 正要分裂的节点
         */
        private void RecursiveSplit(TreeNode parent) {
            // Makes pure nodes leaves; otherwise it draws candidate attributes, tests the cut
            // points of each, records the best split on parent, sorts the children into leaf or
            // internal nodes, and recurses into the internal ones.
            if (parent.isLeaf) {
                return;// 已是叶子
            }

            // 如果该节点的所有分类都相同, 那么该节点是叶子
            int Class = checkIfLeaf(parent.data);
            // checkIfLeaf returns the common label (at least 1) for a pure list and a negative
            // value otherwise, so >= 0 means the node is pure.
            if (Class >= 0) {
                // 作为叶子节点
                parent.isLeaf = true;
                parent.Class = Class;
                return;
            }

            // 按照 m 随机选择属性下标
            int Nsub = parent.data.size();
            // Each call draws a fresh random subset, so the list a child received from its parent
            // is replaced here; that inherited list only matters for the empty checks made on the
            // child before it recurses.
            parent.attrArr = GetVarsToInclude();// 决定可以用于分裂的属性数组, 其可用xm个
            parent.left = new TreeNode();
            parent.left.generation = parent.generation + 1;
            parent.right = new TreeNode();
            parent.right.generation = parent.generation + 1;

            // Double.MIN_VALUE is the smallest positive double, so a cut is recorded only if its
            // gain is strictly positive.
            DoubleWrap highestE = new DoubleWrap(Double.MIN_VALUE);// 熵的比较. 值越大越好

            // 试验每个属性,找到分裂最大的属性
            if (parent.attrArr.isEmpty()) {
                parent.Class = GetMajorityClass(parent.data);
                return;
            }

            // 首先 使用 sortAtAttribute() 找到各个选择分裂属性后, 所有y相同的情况. 若都是集中在某行, 那么说明是叶子节点
            int sameClass = 0;
            // First pass: sort by each candidate attribute and look for any change of label
            // between neighbours; attributes with none are counted in sameClass.
            for (int m : parent.attrArr) {
                sortAtAttribute(parent.data, m);
                // positionA: 找到选择第m个属性后的分类y不同的行号(也就是左右子树的分割线)
                ArrayList<Integer> positionA = new ArrayList<>();// 正确点的位置
                // A position n is added when rows n-1 and n differ in label after sorting; for
                // example, sorted labels 1,1,2,2,1 give the positions [2,4].
                int classA = getClass(parent.data.getF(0));
                for (int n = 1; n < Nsub; n++) {
                    int classB = getClass(parent.data.getF(n));
                    if (classA != classB) {
                        positionA.add(n);
                    }
                    classA = classB;
                }
                // 左右分支的class相同, 找到下一个属性
                if (positionA.size() == 0) {
                    sameClass++;
                    continue;
                }
            }

            // examine each attribute in turn and find the split to maximize the entropy
            if (sameClass == parent.attrArr.size()) {
                // 该数据集的分类都一样
                parent.isLeaf = true;
                parent.Class = GetMajorityClass(parent.data);
                return;
            }

            // 遍历每个属性, 尝试每个分裂点
            for (int m : parent.attrArr) {
                // 按第m个属性, 对选中的数据进行升序排序;
                // 不可改变内部的 xyData数据, 因为可能还给别的节点使用
                sortAtAttribute(parent.data, m);
                ArrayList<Integer> positionA = new ArrayList<>();// 正确点的位置
                int classA = getClass(parent.data.getF(0));
                for (int n = 1; n < Nsub; n++) {
                    int classB = getClass(parent.data.getF(n));
                    if (classA != classB) {
                        positionA.add(n);
                    }
                    classA = classB;
                }

                // 尝试每个 分裂点. 如果 分裂点太多, 那么只考虑部分分裂点, 以节省时间
                if (positionA.size() > MIN_SIZE_TO_CHECK_EACH) {
                    // 如果 分裂点太多, 那么只考虑部分分裂点,  以节省时间
                    for (int i = 0; i < positionA.size(); i += INDEX_SKIP) {
                        CheckPosition(m, positionA.get(i), Nsub, highestE, parent);
                        // 如果 0抵达了, 它已经是在各种属性里的最大值0了
                        if (highestE.d == 0) {
                            break;
                        }
                    }
                } else { // 尝试每个 分裂点
                    for (int index : positionA) {
                        CheckPosition(m, index, Nsub, highestE, parent);
                        // 如果 0抵达了, 它已经是在各种属性里的最大值0了
                        if (highestE.d == 0) {
                            break;
                        }
                    }
                }

                // 如果 0抵达了, 它已经是在各种属性里的最大值0了
                if (highestE.d == 0) {
                    break;
                }
            }

            // 从可用属性中删除已用于分裂的属性
            for (Iterator<Integer> it = parent.attrArr.iterator(); it.hasNext();) {
                int attr = it.next();
                if (attr == parent.splitAttributeM) {
                    it.remove();
                }
            }
            // Both children get the same list object, not separate copies.
            parent.left.attrArr = parent.attrArr;
            parent.right.attrArr = parent.attrArr;

            // ==top, 选择出最适合分裂的属性和分裂点(存在 parent.splitAttribute和parent.splitValue中)

            // 给当前节点的计算分子节点, 确认该节点是否成为叶子   parent.data.size()

            // check if it is pure...and assign variables appropriately
            if (parent.left.data.size() == 1) {
                // 少于等于 1
                parent.left.isLeaf = true;
                parent.left.Class = getClass(parent.left.data.getF(0));
            } else if (parent.left.attrArr.size() == 0) {
                // 注意 根据一个因子去分,没有再多的因子选择分类; 于是无法分裂
                parent.left.isLeaf = true;
                parent.left.Class = GetMajorityClass(parent.left.data);
            } else {
                // 如果 根据一个因子去分, 那么该点哟多个因子  去考察向下分裂

                // 该节点的所有分类都相同, 那么是叶子
                Class = checkIfLeaf(parent.left.data);
                // A negative value means mixed labels: the child stays internal and keeps the
                // negative marker as its Class until it is split.
                if (Class < 0) {
                    parent.left.isLeaf = false;// 必须分,因为条件满足了
                    parent.left.Class = Class;
                } else {
                    // 属于该分支的都是同一类
                    parent.left.isLeaf = true;
                    parent.left.Class = Class;
                }
            }

            if (parent.right.data.size() == 1) {
                // 少于等于 1
                parent.right.isLeaf = true;
                parent.right.Class = getClass(parent.right.data.getF(0));
            } else if (parent.right.attrArr.size() == 0) {
                // 注意 根据一个因子去分,没有再多的因子选择分类; 于是无法分裂
                parent.right.isLeaf = true;
                parent.right.Class = GetMajorityClass(parent.right.data);
            } else {
                // 如果 根据一个因子去分, 那么该点哟多个因子  去考察向下分裂

                // 该节点的所有分类都相同, 那么是叶子
                Class = checkIfLeaf(parent.right.data);
                if (Class < 0) {
                    parent.right.isLeaf = false;// 必须分,因为条件满足了
                    parent.right.Class = Class;
                } else {
                    // 属于该分支的都是同一类
                    parent.right.isLeaf = true;
                    parent.right.Class = Class;
                }
            }

            // Children recurse until each is pure, has one row, or runs out of attributes.
            if (!parent.left.isLeaf) {
                RecursiveSplit(parent.left);
            }
            if (!parent.right.isLeaf) {
                RecursiveSplit(parent.right);
            }
        }

        /**
         * 获取最多的那个类的值
         * <p>getMajorityClass
         * @param xyIndexList 被index的数据组
         */
        private int GetMajorityClass(ListFast.ListInt xyIndexList) {
            // Counts rows per label (index = label - 1) and scans from the highest label down with
            // strict >, so ties go to the highest label; counts [3,5,5] give 3, and an empty list
            // gives yN.
            int[] counts = new int[forest.yN];
            for (int i = 0, size = xyIndexList.size(); i < size; i++) {
                counts[getClass(xyIndexList.getF(i)) - 1]++;
            }

            int Class = Integer.MIN_VALUE / 4;
            // 找到最大的类型
            int max = Integer.MIN_VALUE / 4;
            for (int i = forest.yN; i-- != 0;) {
                if (counts[i] > max) {
                    max = counts[i];
                    Class = i + 1;
                }
            }

            return Class;
        }

        /** called directly by RecursiveSplit(), which tries at a number of different positions to see which one gives maximum entropy  */
        private double CheckPosition(int m, int n, int Nsub, DoubleWrap highestE, TreeNode parent) {
            // A position outside 1..Nsub returns 0 without touching highestE; the positions from
            // RecursiveSplit lie in 1..Nsub-1, so neither side is ever empty.
            if (n < 1 || n > Nsub) {
                return 0;
            }

            ListFast.ListInt lower = GetLower(parent.data, n);
            ListFast.ListInt upper = GetUpper(parent.data, n);

            // The parent's class proportions, and so eP, are the same for every cut tried on this
            // node.
            double[] p = GetClassProbs(parent.data);
            double[] pl = GetClassProbs(lower);
            double[] pu = GetClassProbs(upper);

            double eP = CalcEntropy(p);
            double eL = CalcEntropy(pl);
            double eU = CalcEntropy(pu);
            // Information gain is the parent entropy minus the size-weighted entropies of the two
            // sides; for example, labels 1,1,2,2 cut at n=2 give eP=1, eL=eU=0 and e=1.
            double e = eP - eL * (lower.size()) / Nsub - eU * (upper.size()) / Nsub;
            // The strict > keeps the first cut that reaches the best gain.
            if (e > highestE.d) {
                highestE.d = e;
                parent.splitAttributeM = m;
                // The split value is attribute m of the row at sorted position n - 1, which is the
                // last row of the lower part (<= goes left).
                parent.splitValue = getXnY(parent.data.get(n - 1))[m];
                // The children's lists are replaced each time a better cut appears, so at the end
                // they match the final splitAttributeM and splitValue.
                parent.left.data = lower;
                parent.right.data = upper;
            }

            return e;
        }

        /** 判断索引列表对应的数据是否属于同一类, 是则返回该类, 否则返回负值  */
        private int checkIfLeaf(ListFast.ListInt xyIndexList) {
            // Returns the first row's label when every row matches it, so a single-row list counts
            // as pure; any mismatch returns the negative marker.
            int class0 = getClass(xyIndexList.get(0));
            for (int i = 1, size = xyIndexList.size(); i < size; i++) {
                if (class0 != getClass(xyIndexList.getF(i))) {
                    return Integer.MIN_VALUE / 4;
                }
            }

            return class0;
        }

        private ListFast.ListInt GetUpper(ListFast.ListInt data, int nSplit) {
            // Copies positions nSplit..N-1, while GetLower copies 0..nSplit-1; for example, N=5
            // and nSplit=2 give lower {0,1} and upper {2,3,4}.
            int N = data.size();

            ListFast.ListInt upper = new ListFast.ListInt(N - nSplit);
            for (int n = nSplit; n < N; n++) {
                upper.add(data.getF(n));
            }

            return upper;
        }

        private ListFast.ListInt GetLower(ListFast.ListInt data, int nSplit) {
            ListFast.ListInt lower = new ListFast.ListInt(nSplit);
            for (int n = 0; n < nSplit; n++) {
                lower.add(data.getF(n));
            }

            return lower;
        }

        /**
         * 对parentIndexList进行升序排序(只是对index数据组进行排序)
         * @param xyIndexList 被index的数据组
         * @param m 根据train()数据的序号, 对应第几个属性
         */
        private void sortAtAttribute(ListFast.ListInt xyIndexList, int m) {
            // Only the index list is reordered, ascending by attribute m; the training rows
            // themselves stay unchanged.
            xyIndexList.sort(new AttributeComparator(m));
        }

        /**
         * 按第m个属性值比较的比较器
         * @param m 根据train()数据的序号, 对应第几个属性
         */
        private class AttributeComparator implements Comparator<Integer> {
            private int m;

            public AttributeComparator(int m) {
                this.m = m;
            }

            @Override
            public int compare(Integer o1, Integer o2) {
                double a = getXnY(o1)[m];
                double b = getXnY(o2)[m];
                // Orders the two rows ascending by attribute m, returning 0 when the values are
                // equal.
                return (a == b) ? 0 : (a > b ? 1 : -1);
            }
        }

        /** 计算各类别所占的比例  */
        private double[] GetClassProbs(ListFast.ListInt xyIndexList) {
            // Index j holds the share of label j+1; an empty list would make every entry 0/0,
            // which is NaN.
            int N = xyIndexList.size();
            int[] counts = new int[forest.yN];
            for (int i = N; i-- != 0;) {
                counts[getClass(xyIndexList.getF(i)) - 1]++;
            }

            double[] ps = new double[forest.yN];
            for (int j = forest.yN; j-- != 0;) {
                ps[j] = counts[j] / (double) N;
            }

            return ps;
        }

        /**
         * 这就是信息论里面的熵
         * @param ps 标签数组y对应各自标签的比例
         */
        private double CalcEntropy(double[] ps) {
            // Entropy in bits, -Σ p·log2 p, with zero shares skipped because 0·log 0 is taken as
            // 0; [0.5,0.5] gives 1 and [1,0] gives 0.
            double e = 0;
            for (double p : ps) {
                if (p != 0.0) {
                    e += (p) * Math.log(p) / Math.log(2.0);
                }
            }

            return -e;
        }

        /**
         * <p>getVarsToInclude
         * @return 随机选出的 Ms 个属性下标
         */
        private ListFast.ListInt GetVarsToInclude() {
            // Draws random attributes with replacement into a boolean mask and recounts after each
            // draw until exactly Ms are set, so Ms must lie in 1..xN for the loop to end.
            int xn = forest.xN;
            boolean[] whichVarsToInclude = new boolean[xn];
            int i;
            for (i = 0; i < xn; i++) {
                whichVarsToInclude[i] = false;
            }

            do {
                int a = (int) Math.floor(Math.random() * xn);
                whichVarsToInclude[a] = true;
                int N = 0;
                for (i = 0; i < xn; i++) {
                    if (whichVarsToInclude[i]) {
                        N++;
                    }
                }
                if (N == forest.Ms) {
                    break;// 找到了 Ms 个属性
                }
            } while (true);

            // put the selected vars into a new array
            ListFast.ListInt shortRecord = new ListFast.ListInt(forest.Ms);
            // Indexes are added in ascending order, so attributes are tried in index order.
            for (i = 0; i < xn; i++) {
                if (whichVarsToInclude[i]) {
                    shortRecord.add(i);
                }
            }

            return shortRecord;
        }

        /**
         * 随机抽取数据的 bootStrapSample方法
         * <p>根据 Bagging 方法, 对原数据集产生一个预设个数的子数据集
         * @param xyList 原数据集
         * @param trainIndexList 获取的 训练用的数据
         * @param testIndexList 被抽取的, 作为决策树的测试选集
         */
        private void bootStrapSample(ArrayList<double[]> xyList, ListFast.ListInt trainIndexList, ListFast.ListInt testIndexList) {
            // Draws N row positions with replacement for training, marks each drawn position in
            // IsIn, and puts the unmarked ones in the test list; for example, N=4 with draws
            // 2,0,2,3 leaves the test list {1}.
            int N = xyList.size();
            trainIndexList.clear();
            testIndexList.clear();
            trainIndexList.ensureCapacity(N);
            testIndexList.ensureCapacity(N / 2);

            // (Z 个数据点)抽取 Z 次, 抽取数据到 NxTrain(原始数据量) 重复.
            for (int i = N; i-- != 0;) {
                trainIndexList.addF((int) Math.floor(Math.random() * N));
            }

            // 全0, 然后设置在 Z 里抽中的为 1. 找到那些0
            ListFast.ListInt IsIn = new ListFast.ListInt(N, N);

            for (int j = N; j-- != 0;) {
                IsIn.setF(trainIndexList.getF(j), 1);
            }

            // 找到0,并把他们当做测试集
            for (int k = N; k-- != 0;) {
                if (IsIn.getF(k) == 0) {
                    testIndexList.add(k);
                }
            }

        }

        /**
         * 冲掉宝贵的训练数据(只保留模型)
         */
        private void FlushData(TreeNode node) {
            // Nulls every node's index lists recursively; children share one attrArr, so nulling
            // it again is harmless, and trainDataList is still referenced afterwards.
            node.data = null;
            node.attrArr = null;
            if (node.left != null) {
                FlushData(node.left);
            }
            if (node.right != null) {
                FlushData(node.right);
            }
        }

        /** 获取该树计算的误差, 也就是预测对的数量 */
        public int getNumCorrect() {
            // The out-of-bag correct count from training; trees built by loadModel keep 0.
            return correct;
        }

        /** 获取针对第m个的属性的相异度  */
        public int getImportanceLevel(int m) {
            // Trees built by loadModel return 0 for every attribute, because their array is never
            // filled.
            return importances[m];
        }

    }

    /**
     * 无参构造函数
     */
    public RandomForest3() {
        // Defaults to 10 trees.
        this(10);
    }

    /**
     * 构造函数
     * @param numTrees 决策树的数量
     */
    public RandomForest3(int numTrees) {
        // train expects one slot per tree, so the array length equals numTrees here.
        this.numTrees = numTrees;
        trees = new DTree[numTrees];
    }

    @Override
    public void add(int y, double ... xa) {
        // Takes a label counted from 0 and stores y+1; once xN is known, extra features are
        // dropped, so with xN=3, add(0, 1,2,3,4) stores {1,2,3,1}.
        int nx = xa.length;

        if (nx == 0) {
            StringUtil.excIndexO("随机森林的特征数量不能是空");
        }

        if (xN != 0) {
            if (nx < xN) {
                StringUtil.excIndexO(new StringBuilder("输入的随机森林的特征数量").append(nx).append(",需和之前的一致").append(xN).toString());
            }
            nx = xN;
        }

        double[] xya = new double[nx + 1];
        for (int i = nx; i-- != 0;) {
            xya[i] = xa[i];
        }
        xya[nx] = y + 1;
        addXnY(xya);
    }

    /**
     * 和  {@link #add(int, double...)} 类似, 直接添加 xy 数据
     * @param xy 最后一个值是 标签值y, 从1开始计数,且不能有负数
     */
    public void addXnY(double[] xy) {
        // The first row fixes xN and empties any old data; later rows need at least xN+1 values,
        // the label is read at index xN, it must be at least 1, and yN grows to the largest label
        // seen.
        if (xN == 0) {
            xN = xy.length - 1;
            if (xN <= 0) {
                StringUtil.excIndexO("随机森林的特征数量不能是空");
            }
            if (trainData == null) {
                trainData = new ArrayList<>(1024);
            } else {
                trainData.clear();
            }
        } else {
            if (xy.length < xN + 1) {
                StringUtil.excIndexO(new StringBuilder("输入的随机森林的特征数量").append(xy.length) //
                        .append(",需和之前的一致").append(xN).toString());
            }
        }

        int y = (int) xy[xN];
        if (y <= 0) {
            StringUtil.excIndexO(new StringBuilder("随机森林的标签值y ").append(y).append(",需>0.").toString());
        }
        if (y > yN) {
            yN = y;
        }

        trainData.add(xy);
    }

    @Override
    public void clear() {
        // Zeroing xN lets the next add fix a new feature count; the trees array keeps its length
        // but loses every tree.
        if (trainData != null) {
            trainData.clear();
        }

        xN = 0;
        yN = 0;
        Ms = 0;

        isInit = false;
        for (int i = trees.length; i-- != 0;) {
            trees[i] = null;
        }
    }

    /**
     * 保存模型
     * @param model_file 保存路径(不含扩展名)
     */
    @Override
    public void saveModel(String model_file) {
        // Only the first slot is checked as the sign that training has run.
        if (trees[0] == null) {
            StringUtil.printStackTrace("没有训练结果");
            return;
        }

        // "RF.model" is appended to the path with no separator, so "./data\\Rf.txt" becomes
        // "./data\\Rf.txtRF.model".
        File file = new File(new StringBuilder(String.valueOf(model_file)).append("RF.model").toString());
        if (!FileUtil.isFileExistOrCreate(file)) {
            return;
        }

        try (FileOutputStream fos = new FileOutputStream(file, false);//
                BufferedOutputStream bos = new BufferedOutputStream(fos, 10272);) {
            FileUtil.OutputStreamLen osl = new FileUtil.OutputStreamLen(bos);
            // Header order is tree count, xN and yN, then each tree's preorder nodes; loadModel
            // reads them in the same order.
            osl.write(trees.length);// 4
            osl.write(xN);
            osl.write(yN);// 4
            for (int i = 0, size = trees.length; i < size; i++) {
                // 此trees[i]只写 root
                trees[i].root.write(osl);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载模型
     * @param model_file
     */
    @Override
    public void loadModel(String model_file) {
        // Builds the same file name as saveModel by appending "RF.model".
        File file = new File(new StringBuilder(String.valueOf(model_file)).append("RF.model").toString());
        if (!file.exists()) {
            StringUtil.printStackTrace(new StringBuilder("训练结果文件不存在 ").append(model_file).toString());
            return;
        }

        try (InputStream is = new FileInputStream(file);//
                BufferedInputStream isb = new BufferedInputStream(is, 8192);) {
            FileUtil.InputStreamLen isl = new FileUtil.InputStreamLen(isb);

            int sizeTrees = isl.readInt();
            xN = isl.readInt();
            yN = isl.readInt();
            // The array takes the file's tree count, while numTrees is left unchanged.
            trees = new DTree[sizeTrees];
            // The vote buffer is sized from the loaded label count before any predict call.
            this.predictYA = new int[yN];

            for (int i = 0; i < sizeTrees; i++) {
                // Tree ids count from 1, as in training.
                trees[i] = new DTree(this, i+1);
                // TreeNode is an inner class, so the node is created through its owning tree.
                trees[i].root = trees[i].new TreeNode();
                trees[i].root.read(isl);
            }

            System.out.println(new StringBuilder("<随机森林分类>: 加载模型文件'").append(file.getName()) //
                    .append("'. 特征数").append(this.xN) //
                    .append(", 类别数").append(yN)//
                    .toString());

            this.isInit = true;

        } catch (Exception e) {
            e.printStackTrace();
            // On failure the flag is cleared, but xN, yN and trees may already hold partly loaded
            // values.
            isInit = false;
        }
    }

    @Override
    public boolean isInit() {
        return isInit;
    }

    /**
     * 训练开始, 支持多线程 创造
     * @param epochs 忽略
     * @param lr 忽略
     * @param errorEnd 忽略
     */
    @Override
    public void train(int epochs, double lr, double errorEnd) {
        if (trainData == null || trainData.isEmpty()) {
            StringUtil.excIndexO("训练数据是空");
        }

        long time_o = System.currentTimeMillis();
        // 最好是 NUM_THREADS-1,这样别的程序还能勉强使用. 此处设置为 -1
        int nTHREADS = ThreadUtil.NUM_THREADS - 1;
        /* 每个节点特征数xm = logN(2)+1 . 比如N=8, 那么xm可以是随机的0,1,2或0,1,3等 */
        this.Ms = (int) Math.round(Math.log(this.xN) / Math.log(2) + 1);/* capital M */
        System.out.println(new StringBuilder("训练<随机森林分类>. 决策树数量").append(numTrees).append(". ") //
                .append("使用线程数").append(nTHREADS).append(". ") //
                .append("数据总量").append(trainData.size()) //
                .append(", 特征数").append(xN) //
                .append(", 类别数").append(yN) //
                .append(". 随机选择的属性的数量").append(Ms) //
                .toString());

        // Every task reads trainData and writes only its own slot of trees.
        ExecutorService treePool = Executors.newFixedThreadPool(nTHREADS);
        for (int t = 0; t < numTrees; t++) {
            /* 每棵树从训练数据中随机抽取 trainIndex和testIndex */
            treePool.execute(new CreateTree(trainData, this, t + 1));
        }

        // shutdown lets the queued tasks finish, and awaitTermination blocks until every tree is
        // built.
        treePool.shutdown();
        try {
            treePool.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
            // 到此处表示创建树已完成
            this.isInit = true;
            // The vote buffer is allocated after training because yN no longer changes; predict
            // needs it.
            this.predictYA = new int[yN];
            // 获取每个属性的分类相异性, 即能说明某个属性的重要性
            CalcImportances();
            System.out.println("总耗时 " + (System.currentTimeMillis() - time_o) + "ms.");
        } catch (InterruptedException e) {
            System.out.println("随机森林训练 异常中断");
            Thread.currentThread().interrupt();
        }

    }

    /**
     * 创建一棵决策树的任务
     */
    private class CreateTree implements Runnable {
        private final ArrayList<double[]> train_data;
        private final RandomForest3 forest;// 实际上是此类
        private final int treenum;

        /**
         * @param train_data 从forest对象导入的训练数据
         * @param forest 本实体 RandomForest3; 与下面的 treenum 共同说明1棵树
         * @param num 是第几棵树(treenum 就是从1开始的数)
         */
        public CreateTree(ArrayList<double[]> train_data, RandomForest3 forest, int num) {
            this.train_data = train_data;
            this.forest = forest;
            this.treenum = num;
        }

        @Override
        public void run() {
            // 给DTree分配RandomForest的训练数据
            trees[treenum - 1] = new DTree(train_data, forest, treenum);
        }
    }

    /**
     * 汇总所有树中各个属性的重要性, 取平均后输出
     */
    private void CalcImportances() {
        // 初始化各个树对各个属性的重要度的数组
        if (importances == null || importances.length != xN) {
            importances = new int[xN];
        } else {
            java.util.Arrays.fill(importances, 0);
        }

        int i, j;
        // 计算所有树的重要度的和
        for (DTree tree : trees) {
            for (j = 0; j < xN; j++) {
                importances[j] += tree.getImportanceLevel(j);
            }
        }

        // 计算平均的重要度并输出
        for (i = 0; i < xN; i++) {
            // Integer division truncates toward zero: a sum of 17 over 10 trees gives 1, and -17
            // gives -1.
            importances[i] = (int) ((double) importances[i] / numTrees);
        }

        StringBuffer sb = new StringBuffer(30 + 8 * xN);
        sb.append("整个森林的重要性：");
        for (j = 0; j < xN; j++) {
            sb.append('[').append(j).append(']').append(importances[j]).append(',');
        }
        System.out.println(sb.toString());
    }

    /**
     * 准确率: 比较预测的值和实际的值
     * @param testData 测试集, 每个元素是一个具有 xy的行向量
     */
    public void test(ArrayList<double[]> testData) {
        // Labels must lie in 0..yN; each prediction is shifted by +1 and compared with the stored
        // label, which counts from 1.
        if (testData == null || testData.isEmpty()) {
            StringUtil.excIndexO("测试数据是空");
        }
        // 类型标签值是否符合要求
        for (int len = testData.size(), k = len; k-- != 0;) {
            double y = testData.get(k)[xN];
            if (y < 0) {
                StringUtil.excIndexO("标签y值不能是负");
            } else if (y > this.yN) {
                StringUtil.excIndexO(new StringBuilder("testData.y").append(y).append(",  yN").append(yN).toString());
            }
        }

        int correctness = 0;
        for (int i = 0, len = testData.size(); i < len; i++) {
            double[] xy = testData.get(i);
            int predY = (int) predict(xy) + 1; // 实际是从1开始的整型
            if (predY == (getClass(xy))) {
                correctness++;
            }
        }

        System.out.println(new StringBuilder("随机森林的测试准确率: ") //
                .append(correctness).append("/").append(testData.size()) //
                .append("(").append(100 * correctness / testData.size()).append("%)") //
                .toString());
    }

    /**
     * 根据训练后的模型, 标签y可选值范围为0,1,2,... ,计算实际的预测预测值; {@link #predictYA}作为缓冲存储
     * @param x  长度至少是{@link #xN}大小
     */
    @Override
    public double predict(double ... x) {
        // Rejects input shorter than xN, clears the shared vote buffer, and counts one vote per
        // tree; because the buffer is shared, predict calls on one forest must not overlap.
        if (x.length < this.xN) {
            StringUtil.excIndexO(new StringBuilder("输入的随机森林的特征数量").append(x.length) //
                    .append(",需和训练的一致").append(xN).toString());
        }
        int resultClass = 0;// 在yN个类别中票数最多的分类

        int maxCount = 0;
        for (int Class = yN;Class-- !=0;) {
            predictYA[Class] = 0;
        }
        for (int t = trees.length; t-- != 0;) {
            // Trees return labels counted from 1, so subtracting 1 gives the vote index.
            int Class = trees[t].predictY(x) - 1; // 切记这个预测预测值从1开始数
            // The leader changes only when a count passes the current maximum, so a tie goes to
            // the class that first reached it; votes 0,1,1 from the last tree to the first end
            // with class 1.
            if (++predictYA[Class] > maxCount) {
                maxCount = predictYA[Class];
                resultClass = Class;
            }
        }

        return resultClass;// 切记这个resultClass从0开始
    }

    /**
     * Returns the stored label, counted from 1, at index xN.
     */
    private int getClass(double[] record) {
        return (int) record[xN];
    }

    /**
     * Demo run: trains, tests, saves, and then reloads into a new forest and tests again; the
     * three train arguments are ignored, and both model calls use "./data\\Rf.txtRF.model".
     */
    public static void main(String[] args) {
        String trainPath = "./data\\RfTrainData.txt";
        String testPath = "./data\\RfTestData.txt";
        int numTrees = 10;

        ArrayList<double[]> trainData = readRandomForestFileData(trainPath);
        ArrayList<double[]> testData = readRandomForestFileData(testPath);

        RandomForest3 rf = new RandomForest3(numTrees);
        trainData.forEach(xy -> rf.addXnY(xy));
        rf.train(100, 0.001, 0.0001);
        rf.test(testData);
        rf.saveModel("./data\\Rf.txt");

        RandomForest3 rf1 = new RandomForest3(numTrees);
        rf1.loadModel("./data\\Rf.txt");
        rf1.test(testData);
    }

    /**
     * Pads each line with spaces, records every whitespace position, and parses the text between
     * neighbouring positions as an int, so "3 5 1" gives {3,5,1}; two adjacent whitespace
     * characters yield an empty substring, which Integer.parseInt rejects with a
     * NumberFormatException that this catch does not handle.
     */
    private static ArrayList<double[]> readRandomForestFileData(String path) {
        ArrayList<double[]> DataInput = new ArrayList<>();

        try (BufferedReader br = new BufferedReader(new FileReader(path));) {
            String sCurrentLine;
            while ((sCurrentLine = br.readLine()) != null) {
                ArrayList<Integer> spaceIndex = new ArrayList<Integer>();
                if (sCurrentLine != null) {
                    sCurrentLine = " " + sCurrentLine + " ";
                    for (int i = 0; i < sCurrentLine.length(); i++) {
                        if (Character.isWhitespace(sCurrentLine.charAt(i))) {
                            spaceIndex.add(i);
                        }
                    }
                    // 读取以空白分隔的各个整数值
                    double[] DataPoint = new double[spaceIndex.size() - 1];
                    for (int i = 0; i < spaceIndex.size() - 1; i++) {
                        DataPoint[i] = Integer
                                .parseInt(sCurrentLine.substring(spaceIndex.get(i) + 1, spaceIndex.get(i + 1)));
                    }
                    DataInput.add(DataPoint);

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return DataInput;
    }

}
